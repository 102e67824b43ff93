// regras.js: o motor do WelvoTo. Recebe o documento (texto de dados.json) e devolve
// sempre texto JSON: as vistas, os documentos novos ({dados}) e os erros ({erro}).
// Corre em V8 (telemóvel) e em Rhino 1.9.2: sem class, sem parâmetros "...resto",
// sem Intl. Estado entre chamadas: só o armazém (TC.armazem / TC.restaurar).

var TC = {};
var lingua = 'pt';   // língua dos textos, mandada por TC.lingua
var loja = {};       // o armazém: o único estado que sobrevive entre chamadas

// ── Base ─────────────────────────────────────────────────────────────

TC.lingua = function (l) { lingua = l || 'pt'; return JSON.stringify(lingua); };
TC.armazem = function () { return JSON.stringify(loja); };
TC.restaurar = function (texto) {
  try { let o = JSON.parse(texto); if (o && typeof o === 'object') loja = o; } catch (e) {}
  return 'null';
};

// t(chave, a0, a1…): texto do catálogo na língua atual (senão pt, senão a chave), com {0}, {1}… trocados.
function t(chave) {
  let l = TEXTOS[lingua] || TEXTOS.pt;
  let s = l[chave] != null ? l[chave] : TEXTOS.pt[chave] != null ? TEXTOS.pt[chave] : chave;
  for (let i = 1; i < arguments.length; i++) s = s.split('{' + (i - 1) + '}').join(String(arguments[i]));
  return s;
}

// ler(documento): o documento como objeto (aceita texto ou objeto; texto estragado dá {}).
function ler(documento) {
  if (documento && typeof documento === 'object') return documento;
  try { let o = JSON.parse(documento || '{}'); return o && typeof o === 'object' && !Array.isArray(o) ? o : {}; } catch (e) { return {}; }
}

// comDados(doc, extra): a resposta que leva o documento inteiro novo ({dados, …extra}).
function comDados(doc, extra) { return JSON.stringify(Object.assign({dados: doc}, extra || {})); }

// erro(chave, …): a resposta de validação {erro: texto}.
function erro() { return JSON.stringify({erro: t.apply(null, arguments)}); }

// uuid(): id único das linhas dos arrays do documento (Juntar.kt junta as linhas pelo id).
function uuid() {
  return 'xxxxxxxx-xxxx-4xxx-yxxx-xxxxxxxxxxxx'.replace(/[xy]/g, c => {
    let r = Math.random() * 16 | 0;
    return (c === 'x' ? r : (r & 3 | 8)).toString(16);
  });
}

// registos(doc): o array dos registos de atividade, criado se faltar.
// Linha: {id, tipo, inicio: ms, fim: ms|null (null = a decorrer), local?, pais?, nota?, posicao?}.
function registos(doc) { if (!Array.isArray(doc.registos)) doc.registos = []; return doc.registos; }

// ── Datas e números (na hora local do aparelho / da JVM) ─────────────

const MIN = 60000, H = 60 * MIN, DIA = 24 * H;

function p2(n) { return String(n).padStart(2, '0'); }
// inicioDia(ms): meia-noite local desse dia.
function inicioDia(ms) { const d = new Date(ms); d.setHours(0, 0, 0, 0); return d.getTime(); }
// somarDias(ms, n): o mesmo relógio local n dias depois (certo nas mudanças de hora).
function somarDias(ms, n) { const d = new Date(ms); d.setDate(d.getDate() + n); return d.getTime(); }
// inicioSemana(ms): segunda-feira 00:00 local da semana (a semana fixa do Reg. 561/2006, art. 4.º, al. i).
function inicioSemana(ms) { const d = new Date(inicioDia(ms)); return somarDias(d.getTime(), -((d.getDay() + 6) % 7)); }
// iso(ms): "aaaa-mm-dd" local; deIso(texto): meia-noite local desse dia (ou null).
function iso(ms) { const d = new Date(ms); return d.getFullYear() + '-' + p2(d.getMonth() + 1) + '-' + p2(d.getDate()); }
function deIso(s) {
  let m = /^(\d{4})-(\d{2})-(\d{2})/.exec(s || '');
  return m ? new Date(+m[1], +m[2] - 1, +m[3]).getTime() : null;
}
// dur(ms): duração "4 h 30" (horas e minutos; "0 h 45" abaixo de uma hora).
function dur(ms) { const m = Math.floor(Math.abs(ms) / MIN); return t('_dur', Math.floor(m / 60), p2(m % 60)); }
// hora(ms): "14:05"; data(ms): "14/07/2025"; dataCurta(ms): "14/07".
function hora(ms) { const d = new Date(ms); return p2(d.getHours()) + ':' + p2(d.getMinutes()); }
function data(ms) { const d = new Date(ms); return t('_data', p2(d.getDate()), p2(d.getMonth() + 1), d.getFullYear()); }
function dataCurta(ms) { const d = new Date(ms); return t('_data_curta', p2(d.getDate()), p2(d.getMonth() + 1)); }
// quando(ms, agora): hora com o dia quando não é hoje: "14:05", "amanhã, 06:00", "qua., 06:00", "21/07, 06:00".
function quando(ms, agora) {
  let dd = Math.round((inicioDia(ms) - inicioDia(agora)) / DIA), h = hora(ms);
  if (dd === 0) return h;
  let dia = dd === 1 ? t('_amanha') : dd === -1 ? t('_ontem')
    : dd > 1 && dd < 7 ? t('_dias_semana').split('|')[new Date(ms).getDay()] : dataCurta(ms);
  return t('_dia_hora', dia, h);
}
// numero(x, casas): número com a vírgula e os milhares da língua.
function numero(x, casas = 0) {
  let p = Math.abs(x).toFixed(casas).split('.');
  let int = p[0].replace(/\B(?=(\d{3})+(?!\d))/g, t('_milhar'));
  return (x < 0 ? '-' : '') + int + (p[1] ? t('_decimal') + p[1] : '');
}

// ── Regras: Reg. (CE) 561/2006 e Diretiva 2002/15/CE ─────────────────

const TIPOS = ['conducao', 'outro_trabalho', 'disponibilidade', 'pausa', 'repouso'];
const REPOUSO = ['pausa', 'repouso', 'descanso'];     // sem trabalho ('descanso' = tempo sem registo)
const TRABALHO = ['conducao', 'outro_trabalho'];      // tempo de trabalho (Dir. 2002/15, art. 3.º, al. a)
const SEGUIDA = 4.5 * H;                              // condução antes da pausa (art. 7.º)
const NOITE_FIM = 5;                                  // período noturno 00:00–05:00 (Dir. 2002/15, art. 3.º, al. k)

// servicoEm(doc, ms): o serviço de passageiros em curso nesse momento ('passageiros_regular' |
// 'passageiros_ocasional'), escolhido em TC.servico (doc.servicos) ou o do perfil; null = mercadorias.
function servicoEm(doc, ms) {
  let tipo = (doc.perfil || {}).tipo_transporte;
  if (tipo !== 'passageiros_regular' && tipo !== 'passageiros_ocasional') return null;
  let s = null;
  for (let x of (Array.isArray(doc.servicos) ? doc.servicos : [])) if (x.desde <= ms && (!s || x.desde >= s.desde)) s = x;
  return s ? s.tipo : tipo;
}

// foraDo561(doc, ms): linha regular de passageiros até 50 km: fora do Reg. 561/2006 (art. 3.º, al. a).
function foraDo561(doc, ms) { return servicoEm(doc, ms) === 'passageiros_regular' && (doc.perfil || {}).linha_curta === true; }

// linhaTempo(regs, agora): os registos por ordem, sem sobreposições, cortados em agora, com os buracos
// preenchidos como 'descanso'. Cada intervalo: {tipo, ini, fim, id?, aberto (chega a agora)}.
function linhaTempo(regs, agora) {
  let rs = regs.filter(r => r && TIPOS.includes(r.tipo) && typeof r.inicio === 'number' && r.inicio < agora)
    .sort((a, b) => a.inicio - b.inicio);
  let out = [];
  let fimAnt = null;
  rs.forEach((r, i) => {
    let seguinte = rs[i + 1] ? rs[i + 1].inicio : agora;
    let ini = r.inicio;
    let fim = Math.min(r.fim == null ? seguinte : r.fim, agora);
    if (fimAnt != null && ini < fimAnt) ini = fimAnt;
    if (fim <= ini) return;
    if (fimAnt != null && ini > fimAnt) out.push({tipo: 'descanso', ini: fimAnt, fim: ini, aberto: false});
    out.push({tipo: r.tipo, ini, fim, id: r.id, aberto: fim === agora});
    fimAnt = fim;
  });
  if (fimAnt != null && fimAnt < agora) out.push({tipo: 'descanso', ini: fimAnt, fim: agora, aberto: true});
  return out;
}

// paragens(lt, conta): os blocos seguidos de intervalos cujo tipo conta(tipo) aceita, juntos num só:
// [{ini, fim, aberto, tipos}], pela ordem.
function paragens(lt, conta) {
  let out = [];
  let cur = null;
  for (let a of lt) {
    if (!conta(a.tipo)) { cur = null; continue; }
    if (cur && cur.fim === a.ini) { cur.fim = a.fim; cur.aberto = a.aberto; cur.tipos.push(a.tipo); }
    else out.push(cur = {ini: a.ini, fim: a.fim, aberto: a.aberto, tipos: [a.tipo]});
  }
  return out;
}

// noturno(a, b): o intervalo [a, b] toca o período noturno de algum dia.
function noturno(a, b) {
  for (let d = inicioDia(a); d < b; d = somarDias(d, 1)) if (a < d + NOITE_FIM * H) return true;
  return false;
}

// nivel(resta, aviso, forte): o nível de um limite pelo tempo que falta: 'excedido' (passou),
// 'forte' (até `forte`), 'aviso' (até `aviso`) ou ''. São os níveis que a interface pinta.
function nivel(resta, aviso = 30 * MIN, forte = 10 * MIN) {
  return resta < 0 ? 'excedido' : resta <= forte ? 'forte' : resta <= aviso ? 'aviso' : '';
}
const PESO = {'': 0, aviso: 1, forte: 2, excedido: 3};

// medidor(rotulo, feito, limite, fonte, nota, aviso, forte): uma linha Medidor (VistaTempos/VistaSemana).
function medidor(rotulo, feito, limite, fonte = '', nota = '', aviso, forte) {
  let resta = limite - feito, nv = nivel(resta, aviso, forte);
  return {rotulo, valor: dur(feito), total: t('instr_de', dur(limite)), parte: limite ? feito / limite : 0,
    nivel: nv, nivelNota: nv, nota: nota || t(resta < 0 ? 'medidor_passou' : 'medidor_faltam', dur(resta)), fonte};
}

// analisar(doc, agora, regs, dupla, desde): as contas todas, feitas uma vez, sobre os registos (os do
// documento quando regs é null; em equipa quando dupla, senão perfil.em_dupla) que acabam depois de
// `desde` (por omissão 18 semanas antes: chega para a média de 17 semanas, os 90 h e as compensações). Devolve:
//  lt            linha do tempo (linhaTempo)
//  jornadas      [{ini, fim|null, prazo (fim da janela de 24 h/30 h), conducao, trabalho, disponibilidade,
//                  pausas (≥15 min), noite, alargada (n.º na semana se > 9 h), parte1,
//                  repouso: {ini, fim, dur, tipo: regular|reduzido|fracionado|equipa|semanal, dentro, tarde, aberto, n}}]
//  semanais      [{ini, fim, dur, regular, aberto, intervalo, divida, prazoComp, pagoEm}]
//  semanas       {inicioSemana: {ini, conducao, trabalho, alargadas}}
//  infracoes     [{regra, quando}] (condução seguida acima do limite)
//  e o estado de agora: seguida, dia, semana, rd, rs, dividas, trab, parada, livre (ver o fim da função).
function analisar(doc, agora, regs, dupla, desde) {
  let perfil = doc.perfil || {};
  if (dupla == null) dupla = perfil.em_dupla === true;
  if (desde == null) desde = somarDias(inicioSemana(agora), -18 * 7);
  let lt = linhaTempo((regs || registos(doc)).filter(r => r && (r.fim == null || r.fim > desde)), agora);
  let inicio = lt.length ? lt[0].ini : agora;
  let ocasional = servicoEm(doc, agora) === 'passageiros_ocasional';
  let A = {agora, dupla, lt, vazio: !lt.length, fora: foraDo561(doc, agora), ocasional,
    jornadas: [], semanais: [], semanas: {}, infracoes: []};
  let ult = lt[lt.length - 1];
  A.tipo = ult && ult.aberto && ult.tipo !== 'descanso' ? ult.tipo : null;

  // Pausa (art. 7.º): 45 min, ou 15 + 30, depois de 4 h 30 de condução. Em equipa a disponibilidade
  // ao lado do condutor também conta (art. 7.º, 3.º parágrafo).
  let contaPausa = tp => REPOUSO.includes(tp) || (dupla && tp === 'disponibilidade');
  let pb = paragens(lt, contaPausa);
  let seg = 0, p1 = false, antes = null, k = 0;
  for (let a of lt) {
    if (contaPausa(a.tipo)) {
      let p = pb[k];
      if (!p || p.ini !== a.ini) continue;
      k++;
      if (p.aberto) antes = {seg, p1, p};
      let L = p.fim - p.ini;
      if (L >= 45 * MIN || (p1 && L >= 30 * MIN)) { seg = 0; p1 = false; } else if (L >= 15 * MIN) p1 = true;
    } else if (a.tipo === 'conducao') {
      if (seg <= SEGUIDA && seg + a.fim - a.ini > SEGUIDA) A.infracoes.push({regra: 'seguida', quando: a.ini + SEGUIDA - seg});
      seg += a.fim - a.ini;
    }
  }
  // Com a derrogação dos 12 dias, entre as 22:00 e as 06:00 a condução seguida é 3 h (art. 8.º, n.º 6-A).
  let h = new Date(agora).getHours();
  let noite12 = ocasional && !dupla && (h >= 22 || h < 6);
  A.seguida = {feito: seg, p1, limite: noite12 ? 3 * H : SEGUIDA, noite: noite12, pausa: null};
  if (antes) {
    let L = agora - antes.p.ini, alvo = antes.p1 ? 30 * MIN : 45 * MIN;
    A.seguida.pausa = {ini: antes.p.ini, dur: L, alvo, feita: L >= alvo};
    if (!A.seguida.pausa.feita) { A.seguida.feito = antes.seg; A.seguida.p1 = antes.p1 || L >= 15 * MIN; }
  }

  // Trabalho seguido (Dir. 2002/15, art. 5.º): conta desde a última pausa de 15 min.
  let pr = paragens(lt, tp => REPOUSO.includes(tp));
  let trab = 0;
  k = 0;
  for (let a of lt) {
    if (REPOUSO.includes(a.tipo)) { let p = pr[k]; if (p && p.ini === a.ini) { k++; if (p.fim - p.ini >= 15 * MIN) trab = 0; } }
    else if (TRABALHO.includes(a.tipo)) trab += a.fim - a.ini;
  }

  // Jornadas e repousos (art. 8.º): o repouso diário acaba a jornada se couber na janela de 24 h
  // (30 h em equipa) contada do fim do repouso anterior; ≥ 11 h dentro dela = regular, 9–11 h = reduzido,
  // 3 h + 9 h = fracionado; ≥ 24 h = repouso semanal (≥ 45 h regular).
  let T0 = inicio, parte1 = false, reduz = 0, ultSem = {fim: inicio, regular: true, intervalo: 0, inicial: true};
  for (let b of pr) {
    let L = b.fim - b.ini;
    if (b.ini <= T0) {   // o registo começa com um repouso: só marca o início
      if (L >= 24 * H) ultSem = {fim: b.fim, regular: L >= 45 * H, intervalo: 0};
      T0 = b.fim;
      continue;
    }
    let W = T0 + (dupla ? 30 : 24) * H, dentro = Math.max(0, Math.min(b.fim, W) - b.ini), tarde = dentro < 9 * H;
    let tipo;
    if (L >= 24 * H) tipo = 'semanal';
    else if (L < 9 * H) { if (L >= 3 * H && !b.aberto) parte1 = true; continue; }
    else if (dupla) tipo = 'equipa';
    else if (parte1) tipo = 'fracionado';
    else if (dentro >= 11 * H || (tarde && L >= 11 * H)) tipo = 'regular';
    else tipo = 'reduzido';
    let j = {ini: T0, fim: b.ini, prazo: W, parte1, repouso: {ini: b.ini, fim: b.fim, dur: L, tipo, dentro, tarde, aberto: b.aberto}};
    A.jornadas.push(j);
    if (tipo === 'semanal') {
      let s = {ini: b.ini, fim: b.fim, dur: L, regular: L >= 45 * H, aberto: b.aberto, intervalo: b.ini - ultSem.fim,
        divida: Math.max(0, 45 * H - L), anterior: ultSem};
      if (s.divida) s.prazoComp = somarDias(inicioSemana(b.ini), 28);   // até ao fim da 3.ª semana seguinte
      A.semanais.push(s);
      ultSem = s;
      reduz = 0;
    } else if (tipo === 'reduzido') j.repouso.n = ++reduz;
    T0 = b.fim;
    parte1 = false;
  }
  if (T0 < agora || !A.jornadas.length) A.jornadas.push({ini: T0, fim: null, prazo: T0 + (dupla ? 30 : 24) * H, parte1, repouso: null});

  // Somas por jornada (uma passagem, as duas listas vêm por ordem).
  let i = 0, q = 0;
  for (let j of A.jornadas) {
    let fim = j.fim == null ? agora : j.fim;
    Object.assign(j, {conducao: 0, trabalho: 0, disponibilidade: 0, pausas: 0, noite: false, alargada: 0});
    while (i < lt.length && lt[i].fim <= j.ini) i++;
    for (let x = i; x < lt.length && lt[x].ini < fim; x++) {
      let a = lt[x], a0 = Math.max(a.ini, j.ini), a1 = Math.min(a.fim, fim);
      if (a.tipo === 'conducao') j.conducao += a1 - a0;
      if (TRABALHO.includes(a.tipo)) { j.trabalho += a1 - a0; j.noite = j.noite || noturno(a0, a1); }
      else if (a.tipo === 'disponibilidade') j.disponibilidade += a1 - a0;
    }
    while (q < pr.length && pr[q].ini < j.ini) q++;
    for (let x = q; x < pr.length && pr[x].fim <= fim; x++) if (pr[x].fim - pr[x].ini >= 15 * MIN) j.pausas += pr[x].fim - pr[x].ini;
  }

  // Semanas fixas: condução (art. 6.º, n.os 2 e 3), trabalho (Dir. 2002/15, art. 4.º), dias alargados a 10 h.
  let semana = s => A.semanas[s] || (A.semanas[s] = {ini: s, conducao: 0, trabalho: 0, alargadas: 0});
  for (let a of lt) {
    if (!TRABALHO.includes(a.tipo)) continue;
    for (let x = a.ini; x < a.fim;) {
      let s = inicioSemana(x), e = Math.min(a.fim, somarDias(s, 7)), w = semana(s);
      if (a.tipo === 'conducao') w.conducao += e - x;
      w.trabalho += e - x;
      x = e;
    }
  }
  for (let j of A.jornadas) if (j.conducao > 9 * H) j.alargada = ++semana(inicioSemana(j.ini)).alargadas;

  // Compensação de cada semanal reduzido: em bloco, colada a um repouso ≥ 9 h (art. 8.º, n.os 6 e 7).
  for (let b of pr) {
    let L = b.fim - b.ini;
    if (b.aberto || L < 9 * H) continue;
    let extra = L >= 45 * H ? L - 45 * H : L >= 24 * H ? 0 : L >= 11 * H ? L - 11 * H : 0;
    let s = A.semanais.find(x => x.divida && !x.aberto && !x.pagoEm && x.fim <= b.ini && x.divida <= extra);
    if (s) s.pagoEm = b.fim;
  }
  A.dividas = A.semanais.filter(s => s.divida && !s.aberto && !s.pagoEm);

  // ── Estado de agora ──
  let jA = A.jornadas[A.jornadas.length - 1];
  let emRd = jA.fim != null;   // num repouso que já conta como diário/semanal
  A.jornada = jA;
  let sA = semana(inicioSemana(agora)), sP = semana(inicioSemana(somarDias(agora, -7)));
  let alarg = emRd ? sA.alargadas : semana(inicioSemana(jA.ini)).alargadas - (jA.alargada ? 1 : 0);
  let podeAlargar = jA.alargada && !emRd ? jA.alargada <= 2 : alarg < 2;
  // Condução diária: 9 h, 10 h até duas vezes por semana (art. 6.º, n.º 1).
  A.dia = {feito: emRd ? 0 : jA.conducao, limite: podeAlargar ? 10 * H : 9 * H, alargadas: alarg, podeAlargar};
  // Condução semanal 56 h e em duas semanas seguidas 90 h (art. 6.º, n.os 2 e 3).
  A.semana = {feito: sA.conducao, anterior: sP.conducao, livre56: 56 * H - sA.conducao, livre90: 90 * H - sP.conducao - sA.conducao};
  A.semana.livre = Math.min(A.semana.livre56, A.semana.livre90);
  A.semana.por90 = A.semana.livre90 < A.semana.livre56;

  // Repouso diário a cumprir nesta jornada.
  let rd = {emRepouso: emRd, reduzidos: reduz, reduzLivres: Math.max(0, 3 - reduz)};
  if (!emRd) {
    rd.tipo = dupla ? 'equipa' : jA.parte1 ? 'fracionado' : 'regular';
    rd.dur = rd.tipo === 'regular' ? 11 * H : 9 * H;
    rd.janela = jA.prazo;
    rd.inicio = jA.prazo - rd.dur;                                            // começar até aqui: conta inteiro
    if (rd.tipo === 'regular' && rd.reduzLivres) rd.inicioReduzido = jA.prazo - 9 * H;   // ou reduzido até aqui
    rd.prazo = rd.inicioReduzido || rd.inicio;
  }
  A.rd = rd;

  // Repouso semanal: começa até 6 períodos de 24 h depois do fim do anterior (12 no serviço ocasional,
  // art. 8.º, n.º 6-A); depois de um reduzido, o seguinte tem de ser regular; depois dos 12 dias, 45 h + 24 h.
  let sAb = A.semanais.length && A.semanais[A.semanais.length - 1].aberto ? A.semanais[A.semanais.length - 1] : null;
  let base = sAb ? sAb.anterior : ultSem;
  let rs = {emRepouso: !!sAb, dias: ocasional && base.regular ? 12 : 6, conhecido: !base.inicial};
  rs.prazo = base.fim + rs.dias * DIA;
  rs.minimo = ocasional && base.intervalo > 6 * DIA + H ? 69 * H : base.regular ? 24 * H : 45 * H;
  rs.apos12 = rs.minimo === 69 * H;
  A.rs = rs;

  // Tempo de trabalho (Dir. 2002/15): seguido ≤ 6 h; pausas 30/45 min; 60 h na semana, média 48 h
  // (17 semanas); com trabalho noturno ≤ 10 h por jornada.
  let semanasMedia = [];
  for (let s = inicioSemana(agora), n = 0; n < 17 && s >= inicioSemana(inicio); s = somarDias(s, -7), n++) semanasMedia.push(semana(s).trabalho);
  A.trab = {seguido: trab, dia: emRd ? 0 : jA.trabalho, pausas: emRd ? 0 : jA.pausas, noite: !emRd && jA.noite,
    semana: sA.trabalho, media: semanasMedia.reduce((x, y) => x + y, 0) / semanasMedia.length, nSemanas: semanasMedia.length};

  // A paragem em curso (pausa ou repouso) e o seu alvo.
  let pA = pr.length && pr[pr.length - 1].aberto ? pr[pr.length - 1] : null;
  if (pA) {
    let L = agora - pA.ini;
    let repouso = A.tipo === 'repouso' || L >= 3 * H || (A.tipo == null && L >= 45 * MIN);
    let alvo, tipo;
    if (!repouso) { tipo = 'pausa'; alvo = A.seguida.pausa ? A.seguida.pausa.alvo : 45 * MIN; }
    else if (L >= 24 * H) { tipo = 'semanal'; alvo = rs.minimo; }
    else { tipo = dupla ? 'equipa' : jA.parte1 ? 'fracionado' : 'diario'; alvo = tipo === 'diario' ? 11 * H : 9 * H; }
    A.parada = {ini: pA.ini, dur: L, modo: repouso ? 'repouso' : 'pausa', tipo, alvo, feita: L >= alvo,
      reduzido: emRd && jA.repouso.tipo === 'reduzido'};
  } else A.parada = null;

  // Quanto pode ainda conduzir agora, e o que o limita.
  let livres = [['pausa', A.seguida.pausa && A.seguida.pausa.feita ? A.seguida.limite : A.seguida.limite - A.seguida.feito],
    ['dia', A.dia.limite - A.dia.feito], ['semana', A.semana.livre]];
  if (!emRd) livres.push(['rd_' + (rd.prazo === rd.inicioReduzido ? 'reduzido' : rd.tipo), rd.prazo - agora]);
  if (!sAb && rs.conhecido) livres.push(['rs', rs.prazo - agora]);
  livres.sort((x, y) => x[1] - y[1]);
  A.livre = {dur: livres[0][1], por: livres[0][0]};
  return A;
}

// ── Vistas: textos a partir da análise ───────────────────────────────

const FONTE = {pausa: 'fonte_art7', dia: 'fonte_art6_1', semana: 'fonte_art6_2', duas: 'fonte_art6_3',
  rd_regular: 'fonte_art8_2', rd_reduzido: 'fonte_art8_2a', rd_fracionado: 'fonte_art8_2', rd_equipa: 'fonte_art8_5',
  rs: 'fonte_art8_6', rs12: 'fonte_art8_6a', comp: 'fonte_art8_6', reduzidos: 'fonte_art8_4',
  trab_seguido: 'fonte_d15_art5', trab_semana: 'fonte_d15_art4', trab_noite: 'fonte_d15_art7'};

// alertas(A): os avisos de agora, do mais grave para o menos: [{regra, nivel, titulo, texto, fonte}].
function alertas(A) {
  let ag = A.agora, out = [];
  let add = (regra, nv, chave, fonte, a0, a1) => {
    if (nv) out.push({regra, nivel: nv, titulo: t('nivel_' + nv), texto: t(chave + (nv === 'excedido' ? '_excedido' : ''), a0, a1), fonte: t(fonte)});
  };
  if (A.vazio) return out;
  if (A.fora) {
    out.push({regra: 'fora', nivel: '', titulo: t('alerta_fora_561_titulo'), texto: t('alerta_fora_561'), fonte: t('fonte_art3_a')});
    return out;
  }
  let s = A.seguida, resta = s.limite - s.feito, nS = nivel(resta);
  if (!(A.parada && nS !== 'excedido') && (s.feito > 0 || A.tipo === 'conducao')) {
    add('seguida', nS, s.noite ? 'alerta_seguida_noturna' : s.p1 ? 'alerta_seguida_parte' : 'alerta_seguida', A.dupla ? 'fonte_art7_3' : 'fonte_art7', dur(Math.abs(resta)), dur(s.limite));
  }
  let d = A.dia;
  if (d.feito > 0) {
    let nv = nivel(d.limite - d.feito, 30 * MIN, 15 * MIN) || (d.feito > 9 * H ? 'aviso' : '');
    add('dia', nv, 'alerta_dia', 'fonte_art6_1', dur(Math.abs(d.limite - d.feito)), String(Math.max(0, 2 - d.alargadas - (d.feito > 9 * H ? 1 : 0))));
  }
  let w = A.semana;
  add('semana', nivel(w.livre, 3 * H, H), 'alerta_semana', w.por90 ? 'fonte_art6_3' : 'fonte_art6_2', dur(Math.abs(w.livre)), w.por90 ? '90 h' : '56 h');
  let rd = A.rd;
  if (!rd.emRepouso && !(A.parada && A.parada.modo === 'repouso')) {
    if (rd.inicioReduzido && ag > rd.inicio) {
      let nv = nivel(rd.inicioReduzido - ag, 30 * MIN, 10 * MIN);
      if (nv === 'excedido') add('rd', nv, 'alerta_repouso_diario', 'fonte_art8_2', dur(ag - rd.prazo));
      else add('rd', nv || 'aviso', 'alerta_repouso_diario_25h', 'fonte_art8_2a', quando(rd.inicioReduzido, ag));
    } else add('rd', nivel(rd.inicio - ag, H, 15 * MIN), 'alerta_repouso_diario', A.dupla ? 'fonte_art8_5' : 'fonte_art8_2',
      rd.inicio < ag ? dur(ag - rd.inicio) : quando(rd.inicio, ag));
    if (rd.reduzidos > 3) add('reduzidos', 'excedido', 'alerta_repouso_diario_25h', 'fonte_art8_4', String(rd.reduzidos));
  }
  let rs = A.rs;
  if (!rs.emRepouso && rs.conhecido) {
    add('rs', nivel(rs.prazo - ag, 12 * H, 2 * H), rs.dias === 12 ? 'alerta_repouso_semanal_12dias' : 'alerta_repouso_semanal',
      rs.dias === 12 ? 'fonte_art8_6a' : 'fonte_art8_6', rs.prazo < ag ? dur(ag - rs.prazo) : quando(rs.prazo, ag), dur(rs.minimo));
  }
  for (let c of A.dividas) add('comp', nivel(c.prazoComp - ag, 7 * DIA, DIA), 'alerta_compensacao', 'fonte_art8_6', dur(c.divida), data(c.prazoComp - 1));
  let tr = A.trab;
  if (A.tipo && TRABALHO.includes(A.tipo)) add('trab_seguido', nivel(6 * H - tr.seguido), 'alerta_trabalho_seguido', FONTE.trab_seguido, dur(Math.abs(6 * H - tr.seguido)));
  if ((tr.dia > 9 * H && tr.pausas < 45 * MIN) || (tr.dia > 6 * H && tr.pausas < 30 * MIN)) {
    add('trab_dia', A.tipo && TRABALHO.includes(A.tipo) ? 'excedido' : 'aviso', 'alerta_trabalho_diario', FONTE.trab_seguido, dur(tr.pausas), tr.dia > 9 * H ? '45 min' : '30 min');
  }
  add('trab_semana', nivel(60 * H - tr.semana, 5 * H, H), 'alerta_trabalho_semana', FONTE.trab_semana, dur(Math.abs(60 * H - tr.semana)));
  if (tr.media > 48 * H) add('trab_media', tr.nSemanas >= 17 ? 'excedido' : 'aviso', 'alerta_trabalho_media', FONTE.trab_semana, dur(tr.media));
  let nN = nivel(10 * H - tr.dia, H, 15 * MIN);
  if (tr.noite) add('trab_noite', nN, nN === 'excedido' ? 'alerta_trabalho_noturno' : 'alerta_trabalho_noturno_ja', FONTE.trab_noite, dur(Math.abs(10 * H - tr.dia)));
  else if (A.tipo && TRABALHO.includes(A.tipo) && !rd.emRepouso) {
    let meia = somarDias(inicioDia(ag), 1);
    if (meia - ag <= H && tr.dia + (meia - ag) >= 10 * H) add('trab_noite', 'aviso', 'alerta_trabalho_noturno_antes', FONTE.trab_noite, dur(tr.dia));
  }
  return out.sort((a, b) => PESO[b.nivel] - PESO[a.nivel]);
}

// proximos(A): o que vem a seguir, por ordem: [{chave, ms, texto, fonte, conducao (conta só se conduzir)}].
function proximos(A) {
  let ag = A.agora, out = [], s = A.seguida, p = A.parada;
  if (A.vazio || A.fora) return out;
  if (p && !p.feita) {
    out.push({chave: p.modo === 'pausa' ? 'pausa_feita' : 'repouso_feito', ms: p.ini + p.alvo, fim: true,
      texto: t(p.modo === 'pausa' ? 'seguir_pausa_completa' : 'seguir_repouso_completo', dur(p.alvo)), fonte: FONTE[p.modo === 'pausa' ? 'pausa' : 'rd_regular']});
  }
  if (!p && (s.feito > 0 || A.tipo === 'conducao')) {
    out.push({chave: 'pausa', ms: ag + s.limite - s.feito, texto: t(s.p1 ? 'seguir_pausa_parte2' : 'seguir_pausa'), fonte: FONTE.pausa, conducao: true, x: 'pausa'});
  }
  if (!A.rd.emRepouso && !(p && p.modo === 'repouso')) {
    out.push({chave: 'fim_dia', ms: ag + A.dia.limite - A.dia.feito, texto: t('seguir_fim_dia', dur(A.dia.limite)), fonte: FONTE.dia, conducao: true, x: 'fim_dia'});
    if (A.semana.livre < A.dia.limite - A.dia.feito) {
      out.push({chave: 'fim_semana', ms: ag + A.semana.livre, texto: t('seguir_fim_semana', A.semana.por90 ? '90 h' : '56 h'), fonte: A.semana.por90 ? FONTE.duas : FONTE.semana, conducao: true, x: 'fim_semana'});
    }
    let rd = A.rd;
    out.push({chave: 'rd', ms: rd.inicio, texto: t('seguir_rd_' + rd.tipo), fonte: FONTE['rd_' + rd.tipo], x: 'rd_' + rd.tipo});
    if (rd.inicioReduzido) out.push({chave: 'rd_reduzido', ms: rd.inicioReduzido, texto: t('seguir_rd_reduzido', rd.reduzLivres), fonte: FONTE.rd_reduzido, x: 'rd_reduzido'});
  }
  if (!A.rs.emRepouso && A.rs.conhecido) out.push({chave: 'rs', ms: A.rs.prazo, texto: t('seguir_rs', dur(A.rs.minimo)), fonte: A.rs.dias === 12 ? FONTE.rs12 : FONTE.rs, x: 'rs'});
  for (let c of A.dividas) out.push({chave: 'comp_' + c.ini, ms: c.prazoComp, texto: t('seguir_compensacao', dur(c.divida)), fonte: FONTE.comp, x: 'compensacao'});
  // o que só chegaria a conduzir depois da hora do repouso diário não conta
  return out.filter(x => !x.conducao || A.rd.emRepouso || x.ms <= A.rd.prazo).sort((a, b) => a.ms - b.ms);
}

// heroi(A): o número principal do Agora ({rotulo, valor, classe, detalhe, fonte}).
function heroi(A) {
  let ag = A.agora, p = A.parada;
  if (A.vazio) return {rotulo: t('heroi_vazio'), valor: '', classe: '', detalhe: t('heroi_vazio_detalhe'), fonte: ''};
  if (A.fora) return {rotulo: t('alerta_fora_561_titulo'), valor: '', classe: '', detalhe: t('alerta_fora_561_nota'), fonte: t('fonte_art3_a')};
  if (p && !p.feita) {
    let rot = p.modo === 'pausa' ? 'heroi_pausa' : p.tipo === 'semanal' ? 'heroi_repouso_semanal' : p.tipo === 'diario' ? 'heroi_repouso_diario' : 'heroi_repouso_' + p.tipo;
    return {rotulo: t(rot), valor: dur(p.alvo - p.dur), classe: '', detalhe: t('heroi_falta', quando(p.ini + p.alvo, ag)),
      fonte: t(p.modo === 'pausa' ? FONTE.pausa : p.tipo === 'semanal' ? FONTE.rs : FONTE.rd_regular)};
  }
  if (p && p.modo === 'repouso') {
    let prox = p.dur < 24 * H ? t('heroi_semanal_reduzido', quando(p.ini + 24 * H, ag))
      : p.dur < 45 * H ? t('heroi_semanal_regular', quando(p.ini + 45 * H, ag)) : '';
    let det = A.rs.apos12 && p.tipo === 'semanal' ? t('heroi_semanal_apos_12dias') : p.reduzido ? t('heroi_repouso_reduzido_tipo') : prox;
    return {rotulo: t('heroi_repouso_feito'), valor: dur(p.dur), classe: 'ok', detalhe: det, fonte: ''};
  }
  let l = A.livre, porLimite = ['pausa', 'dia', 'semana'].includes(l.por), x = l.por;
  if (l.dur <= 0) {
    return {rotulo: t('heroi_zero'), valor: dur(0), classe: l.dur < 0 ? 'excedido' : 'forte',
      detalhe: porLimite ? t('heroi_zero_por_' + x) : t('heroi_atraso_' + x, dur(-l.dur)), fonte: t(FONTE[x === 'semana' && A.semana.por90 ? 'duas' : x])};
  }
  let rot = p && p.modo === 'pausa' ? 'heroi_pausa_feita' : porLimite ? 'heroi_livre_por_' + l.por : 'heroi_livre';
  let det = porLimite ? (A.tipo === 'conducao' ? t('heroi_as', quando(ag + l.dur, ag)) : '')
    : x === 'rs' ? t('seguir_rs', dur(A.rs.minimo)) : t('seguir_' + x, A.rd.reduzLivres);
  return {rotulo: t(rot), valor: dur(l.dur), classe: nivel(l.dur), detalhe: det, fonte: t(FONTE[x === 'semana' && A.semana.por90 ? 'duas' : x])};
}

// anel(A): o anel de progresso: condução seguida, ou a pausa/repouso em curso.
function anel(A) {
  let p = A.parada, s = A.seguida;
  if (p) {
    return {parte: p.dur / p.alvo, cor: p.feita ? 'repouso' : p.modo, legenda: t('anel_' + p.modo), feito: dur(p.dur), total: dur(p.alvo)};
  }
  if (A.vazio || A.fora) return {parte: 0, cor: A.tipo || '', legenda: t('anel_seguida'), feito: '', total: ''};
  let nv = nivel(s.limite - s.feito);
  return {parte: s.feito / s.limite, cor: nv || A.tipo || 'conducao', legenda: t('anel_seguida'), feito: dur(s.feito), total: dur(s.limite)};
}

// instrumentos(A): os mostradores (Instrumento.kt): seguida, dia, semana, duas semanas, repouso diário e semanal.
function instrumentos(A) {
  if (A.vazio || A.fora) return [];
  let ag = A.agora, s = A.seguida, p = A.parada, nota = (texto, classe = '') => ({texto, classe});
  let notasSeg = [nota(t('instr_de', dur(s.limite)))];
  if (p && p.modo === 'pausa') notasSeg.push(nota(p.feita ? t('instr_pausa_feita') : t('instr_pausa_completa', quando(p.ini + p.alvo, ag))));
  else if (s.p1) notasSeg.push(nota(t('instr_parte2')));
  if (s.noite) notasSeg.push(nota(t('instr_pausa_noite'), 'aviso'));
  let nS = p && p.feita ? '' : nivel(s.limite - s.feito);
  let out = [{id: 'seguida', icone: 'volante', cor: nS || 'conducao', rotulo: t('anel_seguida'), valor: dur(p && p.feita ? 0 : s.feito), classe: nS, notas: notasSeg}];
  let d = A.dia, nD = nivel(d.limite - d.feito, 30 * MIN, 15 * MIN);
  let notasDia = [nota(t('instr_de', dur(d.limite)))];
  if (A.tipo === 'conducao' && d.limite > d.feito) notasDia.push(nota(t('instr_em_fim_dia', quando(ag + d.limite - d.feito, ag))));
  out.push({id: 'dia', icone: 'volante', cor: nD || 'conducao', rotulo: t('instr_dia'), valor: dur(d.feito), classe: nD, notas: notasDia});
  let w = A.semana, nW = nivel(w.livre56, 3 * H, H), n90 = nivel(w.livre90, 3 * H, H);
  out.push({id: 'semana', icone: 'semana', cor: nW || 'conducao', rotulo: t('instr_semana'), valor: dur(w.feito), classe: nW, notas: [nota(t('instr_de', '56 h'))]});
  out.push({id: 'duas_semanas', icone: 'duas_semanas', cor: n90 || 'conducao', rotulo: t('instr_duas_semanas'), valor: dur(w.feito + w.anterior), classe: n90, notas: [nota(t('instr_de', '90 h'))]});
  if (p && p.modo === 'repouso') {
    let sem = p.tipo === 'semanal';
    out.push({id: 'repouso', icone: 'cama', cor: 'repouso', rotulo: t('instr_em_repouso'), valor: dur(p.dur), classe: p.feita ? 'ok' : '',
      notas: [nota(p.feita ? t(sem ? 'instr_repouso_semanal_feito' : 'instr_repouso_feito')
        : t(sem ? 'instr_repouso_semanal_completo' : 'instr_repouso_completo', quando(p.ini + p.alvo, ag)))]});
  } else if (!A.rd.emRepouso) {
    let rd = A.rd, nR = nivel(rd.prazo - ag, H, 15 * MIN);
    let notas = [nota(t('seguir_rd_' + rd.tipo) + ': ' + quando(rd.inicio, ag))];
    if (rd.inicioReduzido) notas.push(nota(t('seguir_rd_reduzido', rd.reduzLivres) + ': ' + quando(rd.inicioReduzido, ag)));
    out.push({id: 'repouso', icone: 'cama', cor: nR || 'repouso', rotulo: t('instr_em_rd'), valor: quando(rd.prazo, ag), classe: nR, notas});
  }
  if (!A.rs.emRepouso && A.rs.conhecido) {
    let nR = nivel(A.rs.prazo - ag, 12 * H, 2 * H), notas = [nota(t('instr_de', dur(A.rs.minimo)))];
    if (A.rs.minimo >= 45 * H) notas.push(nota(t(A.rs.apos12 ? 'heroi_semanal_apos_12dias' : 'instr_semanal_regular')));
    out.push({id: 'semanal', icone: 'calendario', cor: nR || 'repouso', rotulo: t('instr_em_rs'), valor: quando(A.rs.prazo, ag), classe: nR, notas});
  }
  return out;
}

// seguir(A): o bloco "A seguir" do Agora.
function seguir(A) {
  let ag = A.agora;
  let itens = proximos(A).map(x => {
    let passou = x.ms < ag, nota = x.x ? t((passou ? 'heroi_atraso_' : 'heroi_daqui_') + x.x, dur(Math.abs(x.ms - ag))) : '';
    return {quando: quando(x.ms, ag), texto: x.texto, fonte: t(x.fonte), excedido: passou, nota: passou ? t('seguir_atrasado') : nota};
  });
  return {titulo: t('seguir_titulo'), nota: itens.length ? t('seguir_nota') : '', vazio: t('seguir_vazio'), itens};
}

// aberto(regs): o registo a decorrer (fim null; o mais recente) ou null.
function aberto(regs) {
  let r = null;
  for (let x of regs) if (x && x.fim == null && typeof x.inicio === 'number' && (!r || x.inicio > r.inicio)) r = x;
  return r;
}
// anteriorA(regs, r): o registo que começa antes de r (o mais próximo) ou null.
function anteriorA(regs, r) {
  let a = null;
  for (let x of regs) if (x !== r && x && typeof x.inicio === 'number' && x.inicio <= r.inicio && (!a || x.inicio > a.inicio)) a = x;
  return a;
}
// limitesCorrigir(regs, r, agora): entre que horas pode ficar o novo início do registo a decorrer.
function limitesCorrigir(regs, r, agora) {
  let a = anteriorA(regs, r);
  return {min: a ? a.inicio + MIN : Math.min(r.inicio, agora) - DIA, max: agora};
}

// ── TC.agora ─────────────────────────────────────────────────────────

// TC.agora(documento, agora, camiao): a vista do ecrã Agora (VistaAgora.de).
TC.agora = function (documento, agora, camiao) {
  let doc = ler(documento), perfil = doc.perfil || {}, regs = registos(doc);
  let A = analisar(doc, agora, null, null), r = aberto(regs), ult = A.lt[A.lt.length - 1];
  let al = alertas(A);
  let estado = {tipo: A.tipo, texto: A.tipo ? t('tipo_' + A.tipo) : t('agora_sem_registo'), desde: '', corrigir: '', local: '', osm: ''};
  if (ult && ult.aberto) estado.desde = t('agora_desde', quando(ult.ini, agora), dur(agora - ult.ini));
  if (r && A.tipo) {
    estado.corrigir = t('agora_corrigir');
    estado.local = r.local || '';
    estado.osm = r.local && r.posicao ? t('osm_credito') : '';
  }
  let v = {
    estado, anel: anel(A), heroi: heroi(A), marcar: t('agora_marcar'),
    botoes: TIPOS.map(tp => ({tipo: tp, texto: t('botao_' + tp), ativo: A.tipo === tp})),
    dupla: {titulo: t('dupla_titulo'), nota: t('dupla_nota'), ligado: perfil.em_dupla === true},
    desfazer: t('aviso_desfazer'), seguir: seguir(A), instrumentos: instrumentos(A),
  };
  if (al.length) v.alerta = {nivel: al[0].nivel, titulo: al[0].titulo, texto: al[0].texto, fonte: al[0].fonte};
  if (r && A.tipo) {
    let lim = limitesCorrigir(regs, r, agora);
    v.corrigir = {titulo: t('corrigir_titulo'), texto: t('corrigir_texto', t('tipo_' + r.tipo), quando(r.inicio, agora)),
      inicio: r.inicio, min: lim.min, max: lim.max, guardar: t('janela_guardar'), cancelar: t('janela_cancelar')};
  }
  if (!A.vazio && !A.fora && !A.rd.emRepouso && A.jornada.ini < agora) v.jornada = jornada(A);
  if (servicoEm(doc, agora)) {
    let atual = servicoEm(doc, agora);
    v.servico = {titulo: t('servico_titulo'), opcoes: ['passageiros_regular', 'passageiros_ocasional'].map(tp => ({tipo: tp, texto: t('servico_' + tp), ativo: atual === tp}))};
  }
  let c = camiaoVista(doc, agora, camiao);
  if (c) v.camiao = c;
  return JSON.stringify(v);
};

// jornada(A): início da jornada em curso e até quando tem de começar o repouso diário.
function jornada(A) {
  return {jornadaInicio: t('dupla_jornada_inicio', quando(A.jornada.ini, A.agora)),
    jornadaFim: t('dupla_jornada_fim', quando(A.rd.prazo, A.agora)), jornadaPassou: A.agora > A.rd.prazo};
}

// camiaoVista(doc, agora, camiao): o bloco do camião partilhado. camiao (de TC.duplaPapel) traz
// {tripulantes: [{nome, eu: Bool, registos?: [...]}]}; os registos de "eu" são os do documento.
function camiaoVista(doc, agora, camiao) {
  let tr = camiao && Array.isArray(camiao.tripulantes) ? camiao.tripulantes : [];
  if (!tr.length) return null;
  let euVolante = false;
  let alertasC = [];
  let tripulantes = tr.map(x => {
    let A = analisar(doc, agora, x.eu ? null : (x.registos || []), true), ult = A.lt[A.lt.length - 1];
    let volante = A.tipo === 'conducao', l = A.livre, nome = x.nome || t(x.eu ? 'dupla_eu' : 'dupla_o_colega');
    if (volante && x.eu) euVolante = true;
    let al = alertas(A)[0];
    if (al) alertasC.push({nivel: al.nivel, titulo: nome + ' · ' + al.titulo, texto: al.texto, fonte: al.fonte});
    let s = A.seguida, d = A.dia, w = A.semana;
    let o = {nome, tipo: A.tipo, lugar: t(volante ? 'dupla_ao_volante' : 'dupla_ao_lado'),
      desde: ult && ult.aberto ? t('agora_desde', quando(ult.ini, agora), dur(agora - ult.ini)) : '', aoVolante: volante,
      aSeguir: !volante && l.dur > 0 && !(A.parada && !A.parada.feita) ? t('dupla_conduz_a_seguir') : '',
      valor: dur(Math.max(0, l.dur)), rotulo: l.dur > 0 ? t('dupla_pode_conduzir') : t(['pausa', 'dia', 'semana'].includes(l.por) ? 'dupla_zero_' + l.por : 'heroi_zero'),
      classe: nivel(l.dur),
      barras: [
        {texto: t('dupla_seguida'), valor: t('agora_de', dur(s.feito), dur(s.limite)), parte: s.feito / s.limite, nivel: nivel(s.limite - s.feito)},
        {texto: t('dupla_conduzido_hoje'), valor: t('agora_de', dur(d.feito), dur(d.limite)), parte: d.feito / d.limite, nivel: nivel(d.limite - d.feito, 30 * MIN, 15 * MIN)},
        {texto: t('instr_semana'), valor: t('agora_de', dur(w.feito), '56 h'), parte: w.feito / (56 * H), nivel: nivel(w.livre, 3 * H, H)},
      ],
      instrumentos: instrumentos(A)};
    if (!A.vazio && !A.rd.emRepouso && A.jornada.ini < agora) Object.assign(o, jornada(A));
    return o;
  });
  return {tripulantes, trocar: t(euVolante ? 'dupla_passa_colega' : 'dupla_passo_eu'), trocarPara: euVolante ? 'disponibilidade' : 'conducao',
    alertas: alertasC, nota: t('dupla_camiao_nota'), corrigir: t('agora_corrigir')};
}

// ── Marcar, corrigir, equipa, serviço ────────────────────────────────

// TC.marcar(documento, tipo, agora): fecha a atividade em curso e abre a nova. "null" se já é essa.
// Um toque com menos de 1 min de vida é trocado (ou retoma a atividade de antes). {dados, id, aviso}.
TC.marcar = function (documento, tipo, agora) {
  let doc = ler(documento), regs = registos(doc);
  if (!TIPOS.includes(tipo)) return 'null';
  let ab = aberto(regs);
  if (ab && ab.tipo === tipo) return 'null';
  let r, chave = 'aviso_marcado';
  if (ab && agora - ab.inicio < MIN) {
    let ant = anteriorA(regs, ab);
    if (ant && ant.tipo === tipo && ant.fim === ab.inicio) {
      regs.splice(regs.indexOf(ab), 1);
      ant.fim = null;
      r = ant;
      chave = 'aviso_retomado';
    } else { ab.tipo = tipo; r = ab; }
  } else {
    let ini = ab ? Math.max(agora, ab.inicio) : agora;
    if (ab) ab.fim = ini;
    r = {id: uuid(), tipo, inicio: ini, fim: null};
    regs.push(r);
  }
  return comDados(doc, {id: r.id, aviso: t(chave, t('tipo_' + tipo), hora(r.inicio))});
};

// TC.corrigir(documento, novo, agora): muda o início da atividade em curso (e o fim da anterior, se
// estavam juntas). Fora de limitesCorrigir: {erro}.
TC.corrigir = function (documento, novo, agora) {
  let doc = ler(documento), regs = registos(doc), r = aberto(regs);
  if (!r) return erro('agora_sem_registo');
  if (novo > agora) return erro('editar_erro_futuro');
  let lim = limitesCorrigir(regs, r, agora);
  if (novo < lim.min) return erro('corrigir_erro', quando(lim.min, agora), quando(lim.max, agora));
  let ant = anteriorA(regs, r);
  if (ant && ant.fim != null && (ant.fim === r.inicio || ant.fim > novo)) ant.fim = novo;
  r.inicio = novo;
  return comDados(doc);
};

// TC.dupla(documento): liga/desliga a condução em equipa (perfil.em_dupla).
TC.dupla = function (documento) {
  let doc = ler(documento);
  doc.perfil = Object.assign({}, doc.perfil, {em_dupla: !(doc.perfil && doc.perfil.em_dupla === true)});
  return comDados(doc);
};

// TC.servico(documento, tipo, agora): escolhe o serviço de passageiros em curso (doc.servicos:
// [{id, desde, tipo}]). "null" se não muda.
TC.servico = function (documento, tipo, agora) {
  let doc = ler(documento), atual = servicoEm(doc, agora);
  if (!atual || atual === tipo || !['passageiros_regular', 'passageiros_ocasional'].includes(tipo)) return 'null';
  if (!Array.isArray(doc.servicos)) doc.servicos = [];
  doc.servicos.push({id: uuid(), desde: agora, tipo});
  return comDados(doc);
};

// ── Avisos agendados ─────────────────────────────────────────────────

// TC.avisos(documento, agora): os textos do bloco do perfil e os avisos a agendar (AvisosTempos.kt).
// Os momentos contam com a atividade de agora a continuar (a condução, se estiver a conduzir).
TC.avisos = function (documento, agora) {
  let doc = ler(documento), A = analisar(doc, agora, null, null), avisos = [];
  let add = (chave, ms, titulo, texto) => { if (ms > agora) avisos.push({chave, quando: Math.round(ms), titulo, texto}); };
  for (let x of proximos(A)) {
    if (x.conducao && A.tipo !== 'conducao') continue;
    let antes = x.chave === 'rs' ? 2 * H : x.chave.startsWith('comp') ? DIA : 15 * MIN;
    if (!x.fim) add(x.chave + '_antes', x.ms - antes, x.texto, t('avisos_em', dur(antes), quando(x.ms, agora)));
    add(x.chave, x.ms, x.texto, t('avisos_agora', hora(x.ms)));
  }
  let r = {titulo: t('avisos_ligar'), nota: t('avisos_corpo'), permissao: t('avisos_bloqueado'), exatos: t('avisos_exatos'),
    autorizar: t('avisos_autorizar'), canal: t('avisos_canal'), avisos};
  let docs = (Array.isArray(doc.documentos) ? doc.documentos : []).filter(d => d && deIso(d.validade) != null);
  if (docs.length) {
    let val = [];
    for (let d of docs) {
      let dia = deIso(d.validade), nome = d.nome || d.tipo || '';
      for (let n of [30, 7, 0]) {
        let ms = somarDias(dia, -n) + 9 * H;
        if (ms > agora) val.push({chave: 'validade_' + (d.id || d.tipo) + '_' + n, quando: ms,
          titulo: n ? t('avisos_titulo_dias', t(n === 1 ? 'un_dia' : 'un_dias', n)) : t('avisos_titulo_hoje'),
          texto: n ? t('validades_faltam', nome, data(dia)) : t('validades_toca', nome)});
      }
    }
    r.validades = {canal: t('validades_titulo'), avisos: val};
  }
  return JSON.stringify(r);
};

// ── Textos ───────────────────────────────────────────────────────────
// Por língua; chaves = os nomes R.string (as de "_" são formatos internos). Falta numa língua → pt.

const TEXTOS = {pt: {
  _dur: '{0} h {1}', _data: '{0}/{1}/{2}', _data_curta: '{0}/{1}', _dia_hora: '{0}, {1}', _amanha: 'amanhã', _ontem: 'ontem',
  _dias_semana: 'dom.|seg.|ter.|qua.|qui.|sex.|sáb.', _decimal: ',', _milhar: '\u00a0',
  agora_titulo: 'Agora', agora_marcar: 'Marcar atividade', agora_sem_registo: 'Sem atividade marcada',
  agora_desde: 'desde {0} · {1}', agora_de: '{0} de {1}', agora_corrigir: 'Corrigir a hora de início',
  botao_conducao: 'Condução', botao_outro_trabalho: 'Outro trabalho', botao_disponibilidade: 'Disponibilidade', botao_pausa: 'Pausa', botao_repouso: 'Repouso',
  tipo_conducao: 'Condução', tipo_outro_trabalho: 'Outro trabalho', tipo_disponibilidade: 'Disponibilidade', tipo_pausa: 'Pausa', tipo_repouso: 'Repouso',
  legenda_conducao: 'Condução', legenda_outro_trabalho: 'Outro trabalho', legenda_disponibilidade: 'Disponibilidade',
  legenda_pausa: 'Pausa', legenda_repouso: 'Repouso', legenda_descanso: 'Sem registo (descanso)',
  anel_seguida: 'Condução desde a última pausa', anel_pausa: 'Pausa', anel_repouso: 'Repouso',
  corrigir_titulo: 'Corrigir a hora de início', corrigir_texto: '{0} a contar desde {1}. Indique a hora certa em que começou.',
  corrigir_erro: 'Escolha uma hora entre {0} e {1}.', editar_erro_futuro: 'A hora não pode ficar no futuro.',
  janela_guardar: 'Guardar', janela_cancelar: 'Cancelar',
  aviso_marcado: 'Marcado: {0}, às {1}', aviso_retomado: 'Retomado: {0}, desde as {1}', aviso_desfazer: 'Desfazer',
  dupla_titulo: 'Condução em equipa',
  dupla_nota: 'Dois condutores a bordo: repouso diário de 9 h em cada 30 h, e a disponibilidade ao lado de quem conduz conta como pausa.',
  dupla_eu: 'Eu', dupla_o_colega: 'O colega', dupla_ao_volante: 'ao volante', dupla_ao_lado: 'ao lado',
  dupla_conduz_a_seguir: 'conduz a seguir', dupla_pode_conduzir: 'pode conduzir', dupla_seguida: 'Condução seguida',
  dupla_conduzido_hoje: 'Conduzido hoje', dupla_zero_pausa: 'tem de fazer pausa', dupla_zero_dia: 'sem condução diária',
  dupla_zero_semana: 'sem condução semanal', dupla_passa_colega: 'Passar o volante ao colega', dupla_passo_eu: 'Passo eu a conduzir',
  dupla_camiao_nota: 'Os tempos dos dois tripulantes deste camião, contados em equipa.',
  dupla_jornada_inicio: 'Jornada desde {0}', dupla_jornada_fim: 'Repouso a começar até {0}',
  servico_titulo: 'Serviço em curso', servico_passageiros_regular: 'Linha regular', servico_passageiros_ocasional: 'Serviço ocasional',
  osm_credito: '© colaboradores do OpenStreetMap',
  heroi_vazio: 'Ainda sem registos', heroi_vazio_detalhe: 'Marque a atividade em curso para começar a contar os tempos.',
  heroi_livre: 'Pode conduzir', heroi_livre_por_pausa: 'Pode conduzir até à pausa', heroi_livre_por_dia: 'Pode conduzir até ao fim do dia',
  heroi_livre_por_semana: 'Pode conduzir até ao limite semanal', heroi_zero: 'Não pode conduzir',
  heroi_zero_por_pausa: 'Faça primeiro a pausa', heroi_zero_por_dia: 'Chegou ao limite de condução diária',
  heroi_zero_por_semana: 'Chegou ao limite de condução semanal', heroi_as: 'até {0}', heroi_falta: 'fim: {0}',
  heroi_pausa: 'Pausa: falta', heroi_pausa_feita: 'Pausa cumprida: pode conduzir',
  heroi_repouso_diario: 'Repouso diário: falta', heroi_repouso_reduzido: 'Repouso reduzido: falta',
  heroi_repouso_fracionado: '2.ª parte do repouso: falta', heroi_repouso_equipa: 'Repouso em equipa: falta',
  heroi_repouso_semanal: 'Repouso semanal: falta', heroi_repouso_feito: 'Repouso cumprido',
  heroi_repouso_reduzido_tipo: 'Conta como repouso reduzido: não chegou às 11 h dentro das 24 h.',
  heroi_semanal_regular: 'Semanal regular (45 h): {0}', heroi_semanal_reduzido: 'Semanal reduzido (24 h): {0}', heroi_semanal_apos_12dias: 'Depois dos 12 dias: 45 h + 24 h seguidas',
  heroi_daqui_pausa: 'daqui a {0}', heroi_daqui_fim_dia: 'daqui a {0}', heroi_daqui_fim_semana: 'daqui a {0}',
  heroi_daqui_rd_regular: 'daqui a {0}', heroi_daqui_rd_reduzido: 'daqui a {0}', heroi_daqui_rd_fracionado: 'daqui a {0}',
  heroi_daqui_rd_equipa: 'daqui a {0}', heroi_daqui_rs: 'daqui a {0}', heroi_daqui_compensacao: 'daqui a {0}',
  heroi_atraso_pausa: 'em atraso há {0}', heroi_atraso_fim_dia: 'passou há {0}', heroi_atraso_fim_semana: 'passou há {0}',
  heroi_atraso_rd_regular: 'repouso em atraso há {0}', heroi_atraso_rd_reduzido: 'repouso em atraso há {0}',
  heroi_atraso_rd_fracionado: 'repouso em atraso há {0}', heroi_atraso_rd_equipa: 'repouso em atraso há {0}',
  heroi_atraso_rs: 'repouso semanal em atraso há {0}', heroi_atraso_compensacao: 'em atraso há {0}',
  seguir_titulo: 'A seguir', seguir_nota: 'Horas previstas se continuar a conduzir sem parar.', seguir_vazio: 'Nada a cumprir para já.',
  seguir_pausa: 'Pausa de 45 min (ou 15 + 30)', seguir_pausa_parte2: 'Pausa de 30 min (2.ª parte)', seguir_pausa_completa: 'Pausa cumprida', seguir_repouso_completo: 'Repouso de {0} cumprido',
  seguir_fim_dia: 'Fim da condução diária ({0})', seguir_fim_semana: 'Fim da condução semanal ({0})',
  seguir_rd_regular: 'Começar o repouso diário de 11 h', seguir_rd_reduzido: 'Último início para um repouso reduzido de 9 h (restam {0})',
  seguir_rd_fracionado: 'Começar a 2.ª parte do repouso (9 h)', seguir_rd_equipa: 'Começar o repouso diário de 9 h (equipa)',
  seguir_rs: 'Começar o repouso semanal ({0})', seguir_compensacao: 'Compensar {0} de repouso semanal reduzido', seguir_atrasado: 'Em atraso',
  instr_de: 'de {0}', instr_as: 'às {0}', instr_dia: 'Condução hoje', instr_semana: 'Condução na semana',
  instr_duas_semanas: 'Condução em duas semanas', instr_em_fim_dia: 'acaba se continuar: {0}',
  instr_parte2: 'Já fez 15 min: faltam 30 min de pausa', instr_pausa_completa: 'completa: {0}', instr_pausa_feita: 'pausa cumprida',
  instr_pausa_noite: 'Entre as 22:00 e as 06:00: 3 h de condução seguida', instr_em_repouso: 'Em repouso',
  instr_em_rd: 'Início do repouso diário até', instr_em_rs: 'Início do repouso semanal até', instr_repouso_completo: 'completo: {0}',
  instr_repouso_feito: 'repouso diário cumprido', instr_repouso_semanal_completo: 'completo: {0}',
  instr_repouso_semanal_feito: 'repouso semanal cumprido', instr_semanal_regular: 'tem de ser regular (45 h)',
  nivel_aviso: 'Atenção', nivel_forte: 'Quase no limite', nivel_excedido: 'Limite ultrapassado',
  medidor_faltam: 'faltam {0}', medidor_passou: 'passou {0}',
  alerta_seguida: 'Faltam {0} para as {1} de condução seguida: faça uma pausa de 45 min.',
  alerta_seguida_excedido: 'Passou {0} das {1} de condução seguida sem a pausa de 45 min.',
  alerta_seguida_parte: 'Já fez 15 min de pausa: faltam {0} para as {1}; a 2.ª parte tem de ter 30 min.',
  alerta_seguida_parte_excedido: 'Passou {0} das {1} sem a 2.ª parte da pausa (30 min).',
  alerta_seguida_noturna: 'Entre as 22:00 e as 06:00, com a derrogação dos 12 dias, só pode conduzir {1} seguidas: faltam {0}.',
  alerta_seguida_noturna_excedido: 'Passou {0} das {1} de condução noturna seguida permitidas com a derrogação dos 12 dias.',
  alerta_dia: 'Faltam {0} de condução diária. Dias alargados a 10 h ainda disponíveis esta semana: {1}.',
  alerta_dia_excedido: 'Passou {0} do limite de condução diária.',
  alerta_semana: 'Faltam {0} para o limite de {1} de condução.', alerta_semana_excedido: 'Passou {0} do limite de {1} de condução.',
  alerta_repouso_diario: 'O repouso diário tem de começar até {0}.', alerta_repouso_diario_excedido: 'O repouso diário está em atraso há {0}.',
  alerta_repouso_diario_25h: 'Já não cabem 11 h nas 24 h: o repouso conta como reduzido (9 h) e tem de começar até {0}.',
  alerta_repouso_diario_25h_excedido: 'Já fez {0} repousos reduzidos desde o último semanal: o máximo é 3.',
  alerta_repouso_semanal: 'O repouso semanal ({1}) tem de começar até {0}.',
  alerta_repouso_semanal_excedido: 'O repouso semanal está em atraso há {0}.',
  alerta_repouso_semanal_12dias: 'Com a derrogação dos 12 dias, o repouso semanal ({1}) tem de começar até {0}.',
  alerta_repouso_semanal_12dias_excedido: 'Passaram os 12 dias: o repouso semanal está em atraso há {0}.',
  alerta_compensacao: 'Tem {0} de repouso semanal reduzido por compensar, em bloco, até {1}.',
  alerta_compensacao_excedido: 'Passou o prazo ({1}) para compensar {0} de repouso semanal reduzido.',
  alerta_trabalho_seguido: 'Faltam {0} para as 6 h de trabalho seguido: faça uma pausa.',
  alerta_trabalho_seguido_excedido: 'Passou {0} das 6 h de trabalho sem pausa.',
  alerta_trabalho_diario: 'Pausas nesta jornada: {0}. Com este tempo de trabalho são precisos {1}.',
  alerta_trabalho_diario_excedido: 'Pausas nesta jornada: {0}, abaixo dos {1} exigidos.',
  alerta_trabalho_semana: 'Faltam {0} para as 60 h de trabalho na semana.', alerta_trabalho_semana_excedido: 'Passou {0} das 60 h de trabalho na semana.',
  alerta_trabalho_media: 'A média semanal de trabalho está em {0}, acima das 48 h.',
  alerta_trabalho_media_excedido: 'A média de trabalho nas últimas 17 semanas é {0}, acima das 48 h.',
  alerta_trabalho_noturno_ja: 'Houve trabalho noturno nesta jornada: o limite é 10 h; faltam {0}.',
  alerta_trabalho_noturno_excedido: 'Com trabalho noturno, passou {0} das 10 h de trabalho.',
  alerta_trabalho_noturno_antes: 'Já trabalhou {0}: se trabalhar depois da meia-noite, a jornada fica limitada a 10 h.',
  alerta_fora_561_titulo: 'Fora do Regulamento 561', alerta_fora_561: 'Linha regular de passageiros até 50 km: não se aplicam os limites de condução e repouso europeus.',
  alerta_fora_561_nota: 'Valem o horário de serviço e as regras nacionais.',
  fonte_r561: 'Reg. (CE) 561/2006', fonte_art3_a: 'Reg. (CE) 561/2006, art. 3.º, al. a)', fonte_art6_1: 'Reg. (CE) 561/2006, art. 6.º, n.º 1',
  fonte_art6_2: 'Reg. (CE) 561/2006, art. 6.º, n.º 2', fonte_art6_3: 'Reg. (CE) 561/2006, art. 6.º, n.º 3',
  fonte_art6_5: 'Reg. (CE) 561/2006, art. 6.º, n.º 5', fonte_art7: 'Reg. (CE) 561/2006, art. 7.º',
  fonte_art7_3: 'Reg. (CE) 561/2006, art. 7.º, 3.º parágrafo', fonte_art8_2: 'Reg. (CE) 561/2006, art. 8.º, n.º 2',
  fonte_art8_2a: 'Reg. (CE) 561/2006, art. 8.º, n.º 2, 2.º parágrafo', fonte_art8_4: 'Reg. (CE) 561/2006, art. 8.º, n.º 4',
  fonte_art8_5: 'Reg. (CE) 561/2006, art. 8.º, n.º 5', fonte_art8_6: 'Reg. (CE) 561/2006, art. 8.º, n.º 6',
  fonte_art8_6a: 'Reg. (CE) 561/2006, art. 8.º, n.º 6-A', fonte_art16_4: 'Reg. (CE) 561/2006, art. 16.º, n.º 4',
  fonte_d15_art4: 'Diretiva 2002/15/CE, art. 4.º', fonte_d15_art5: 'Diretiva 2002/15/CE, art. 5.º', fonte_d15_art7: 'Diretiva 2002/15/CE, art. 7.º',
  avisos_ligar: 'Avisos de tempos', avisos_corpo: 'Avisa antes da pausa, do fim da condução diária e dos repousos diário e semanal.',
  avisos_bloqueado: 'As notificações estão bloqueadas: autorize-as nas definições do Android.',
  avisos_exatos: 'Para os avisos chegarem à hora certa, autorize os alarmes exatos.', avisos_autorizar: 'Autorizar',
  avisos_canal: 'Avisos de tempos', avisos_em: 'Daqui a {0} ({1}).', avisos_agora: 'Agora, às {0}.',
  avisos_titulo_hoje: 'Documento caduca hoje', avisos_titulo_dias: 'Documento caduca daqui a {0}',
  un_dia: '{0} dia', un_dias: '{0} dias',
  validades_titulo: 'Validades dos documentos', validades_faltam: '{0}: válido até {1}.', validades_toca: '{0}: a validade acaba hoje.',
}};

// Cada parte abaixo junta as suas funções a TC e os seus textos a TEXTOS.pt (Object.assign).

// ══ Tempos e Semana ══
// ══ fim: Tempos e Semana ══

// ══ Tacógrafo (.ddd) ══
// ══ fim: Tacógrafo ══

// ══ Despesas, restaurantes, leituras e viagens ══
// ══ fim: Despesas e viagens ══

// ══ Empresa, documentos e compras ══
// ══ fim: Empresa, documentos e compras ══

// ══ Folha, exportar e plano ══
// ══ fim: Folha, exportar e plano ══

// ══ Rota ══
// ══ fim: Rota ══

// ══ Sincronização e dupla ══
// ══ fim: Sincronização e dupla ══

// ══ GPS, lugares e velocidade ══
// ══ fim: GPS ══
