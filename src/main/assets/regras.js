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
  // O repouso antes do primeiro registo só conta como semanal se o condutor o disse (TC.semanal: doc.semanal).
  let T0 = inicio, parte1 = false, reduz = 0, ultSem = {fim: inicio, regular: true, intervalo: 0,
    inicial: !(doc.semanal && doc.semanal.sim === true && doc.semanal.ate === inicio)};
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
// O ecrã Tempos (o dia: fita, lista com os espaços vazios, limites, repousos; os registos; os tipos de dia)
// e o ecrã Semana (jornadas desde o último repouso semanal, marcas, blocos, semanas).
// No documento, além dos registos:
//   tipos_dia  [{data: 'aaaa-mm-dd', tipo, nota?}]: uma linha por dia (junta-se pela data);
//   semanal    {ate: ms, sim: Bool}: a resposta à pergunta "antes do primeiro registo (ate) houve um
//              repouso semanal?" (TC.semanal); com sim, analisar() conta o prazo do semanal desde aí.
// O cartão do tacógrafo (dia.taco e o bloco tacografo) vem das funções da parte Tacógrafo.

const TIPOS_DIA = ['ferias', 'folga', 'feriado', 'baixa', 'falta', 'formacao'];
const DIA_PREENCHE = ['ferias', 'folga', 'feriado', 'baixa', 'falta'];   // os espaços vazios ficam repouso
const PAISES = ('AD AL AT BA BE BG BY CH CY CZ DE DK EE ES FI FR GB GR HR HU IE IS IT LI LT LU LV MA MC MD ME MK ' +
  'MT NL NO PL PT RO RS SE SI SK SM TR UA').split(' ');

// quemVer(doc, camiao, colega): de quem são os tempos vistos. Num camião partilhado (TC.duplaPapel:
// {tripulantes: [{nome, eu, registos?}]}) escolhe-se entre o próprio e o colega; o do colega é só de ver.
function quemVer(doc, camiao, colega) {
  let tr = camiao && Array.isArray(camiao.tripulantes) ? camiao.tripulantes : [];
  let outro = tr.find(x => x && !x.eu) || null, eu = tr.find(x => x && x.eu) || null;
  let ver = colega === true && outro ? outro : null;
  let q = {regs: ver ? (Array.isArray(ver.registos) ? ver.registos : []) : null, dupla: tr.length ? true : null, soLeitura: !!ver};
  if (outro) {
    q.escolha = {titulo: t('dupla_tempos_de'), eu: (eu && eu.nome) || t('dupla_eu'), colega: outro.nome || t('dupla_o_colega'),
      doColega: !!ver, nota: ver ? t('dupla_so_ver') : ''};
  }
  return q;
}

// tipoDoDia(doc, dataIso): a linha do tipo de dia desse dia, ou null.
function tipoDoDia(doc, k) {
  return (Array.isArray(doc.tipos_dia) ? doc.tipos_dia : []).find(x => x && x.data === k && TIPOS_DIA.includes(x.tipo)) || null;
}

// faixa(ini, fim, dia0): "08:00 – 10:30", com o dia quando sai do dia visto ("ontem, 22:00 – 02:00").
function faixa(ini, fim, dia0) {
  let dia1 = somarDias(dia0, 1);
  return (ini < dia0 ? quando(ini, dia0) : hora(ini)) + ' – ' +
    (fim == null ? t('registo_agora') : fim === dia1 ? '24:00' : fim > dia1 ? quando(fim, dia0) : hora(fim));
}

// medir(...): um Medidor (o do alicerce); num dia passado dentro do limite fica neutro e sem "faltam".
function medir(rotulo, feito, limite, fonte, extra, vivo, aviso, forte) {
  let m = medidor(rotulo, feito, limite, fonte, '', aviso, forte), notas = [];
  if (vivo || feito > limite) notas.push(m.nota);
  else m.nivel = m.nivelNota = '';
  if (extra) notas.push(extra);
  m.nota = notas.join(' · ');
  return m;
}

// semanaDe(A, s): as somas da semana fixa que começa em s.
function semanaDe(A, s) { return A.semanas[s] || {ini: s, conducao: 0, trabalho: 0, alargadas: 0}; }

// perguntaSemanal(doc, A, soLeitura): a pergunta do repouso semanal antes do primeiro registo, quando
// não se sabe quando foi o último e ainda não foi respondida.
function perguntaSemanal(doc, A, soLeitura) {
  if (soLeitura || A.vazio || A.fora || A.rs.conhecido || A.rs.emRepouso) return null;
  let ini = A.lt[0].ini;
  if (doc.semanal && doc.semanal.ate === ini) return null;
  return {texto: t('repousos_pergunta', quando(ini, A.agora)), sim: t('repousos_sim'), nao: t('repousos_nao')};
}

// chaveRepouso(r): o nome do tipo de um repouso que acabou uma jornada.
function chaveRepouso(r) {
  return r.tipo === 'semanal' ? (r.dur >= 45 * H ? 'repouso_tipo_semanal_regular' : 'repouso_tipo_semanal_reduzido')
    : r.tipo === 'reduzido' ? 'repouso_tipo_diario_reduzido' : r.tipo === 'equipa' ? 'repouso_tipo_diario_equipa' : 'repouso_tipo_diario_regular';
}

// limitesDoDia(A, dia0, hoje): os medidores do dia visto, com A feito no fim desse dia (ou agora).
function limitesDoDia(A, dia0, hoje) {
  if (A.vazio || A.fora) return [];
  let fimV = A.agora, J = null;
  for (let j of A.jornadas) if (j.ini < fimV && (j.fim == null || j.fim > dia0)) J = j;
  let out = [];
  let emCurso = hoje && J && J.fim == null;
  let dl = emCurso ? A.dia.limite : J && J.alargada >= 1 && J.alargada <= 2 ? 10 * H : 9 * H;
  let nDia = emCurso ? (dl === 10 * H ? t('medidor_dia_10h', Math.max(0, 2 - A.dia.alargadas)) : t('medidor_dia_9h'))
    : J && J.alargada ? t('medidor_diario_nota', J.alargada) : '';
  out.push(medir(t('medidor_dia'), J ? J.conducao : 0, dl, t(FONTE.dia), nDia, hoje, 30 * MIN, 15 * MIN));
  if (hoje) {
    let s = A.seguida, feito = s.pausa && s.pausa.feita ? 0 : s.feito;
    out.push(medir(t('anel_seguida'), feito, s.limite, t(A.dupla ? 'fonte_art7_3' : FONTE.pausa),
      s.noite ? t('instr_pausa_noite') : s.p1 ? t('instr_parte2') : '', true));
  }
  let s0 = inicioSemana(dia0), w = semanaDe(A, s0), wp = semanaDe(A, inicioSemana(somarDias(s0, -1)));
  let lim = Math.min(56 * H, 90 * H - wp.conducao);
  out.push(medir(t(lim < 56 * H ? 'medidor_semana_90' : 'medidor_semana'), w.conducao, lim, t(lim < 56 * H ? FONTE.duas : FONTE.semana),
    t('medidor_semana_nota', dataCurta(s0), dataCurta(somarDias(s0, 6))), hoje, 3 * H, H));
  out.push(medir(t('medidor_duas_semanas'), w.conducao + wp.conducao, 90 * H, t(FONTE.duas), t('medidor_duas_nota', dur(wp.conducao)), hoje, 3 * H, H));
  if (J && J.noite) {
    out.push(medir(t('medidor_trabalho_noturno'), J.trabalho, 10 * H, t(FONTE.trab_noite), t('medidor_noturno_nota'), hoje, H, 15 * MIN));
  }
  if (hoje && A.tipo && TRABALHO.includes(A.tipo)) {
    let precisa = J && J.trabalho > 9 * H ? 45 * MIN : 30 * MIN;
    out.push(medir(t('medidor_trabalho_seguido'), A.trab.seguido, 6 * H, t(FONTE.trab_seguido), t('medidor_trabalho_nota', dur(J ? J.pausas : 0), dur(precisa)), true));
  }
  out.push(medir(t('medidor_trabalho_semana'), w.trabalho, 60 * H, t(FONTE.trab_semana), t('medidor_trabalho_semana_nota'), hoje, 5 * H, H));
  if (A.trab.media > 0) {
    let m = medir(t('medidor_trabalho_semana_media'), A.trab.media, 48 * H, t(FONTE.trab_semana),
      A.trab.nSemanas < 17 ? t('medidor_trabalho_semana_baixa_semanas', A.trab.nSemanas) : '', true, 4 * H, H);
    if (A.trab.nSemanas < 17 && m.nivel === 'excedido') m.nivel = m.nivelNota = 'aviso';   // a média só fecha às 17 semanas
    out.push(m);
  }
  return out;
}

// repousosDoDia(doc, A, dia0, hoje, soLeitura): os repousos que tocam o dia visto (A de agora) e, hoje,
// o que falta cumprir.
function repousosDoDia(doc, A, dia0, hoje, soLeitura) {
  let ag = A.agora, dia1 = somarDias(dia0, 1), linhas = [];
  if (A.fora) return {titulo: t('repousos_titulo'), linhas: [{rotulo: t('alerta_fora_561_titulo'), texto: t('alerta_fora_561'), nota: t('alerta_fora_561_nota')}]};
  for (let j of A.jornadas) {
    let r = j.repouso;
    if (!r || r.aberto || r.fim <= dia0 || r.ini >= dia1) continue;
    let nota = faixa(r.ini, r.fim, dia0);
    if (r.tipo === 'fracionado') nota += ' · ' + t('repousos_fracionado');
    if (r.tipo === 'reduzido') nota += ' · ' + t('semana_repouso_reduzido', r.n);
    linhas.push({rotulo: t(chaveRepouso(r)), texto: dur(r.dur), nota});
  }
  if (hoje && !A.vazio) {
    let p = A.parada, rd = A.rd, rs = A.rs;
    if (p && p.modo === 'repouso') {
      linhas.push({rotulo: t('repousos_em_curso'), texto: t('agora_de', dur(p.dur), dur(p.alvo)),
        nota: p.feita ? t(p.tipo === 'semanal' ? 'instr_repouso_semanal_feito' : 'instr_repouso_feito') : t('instr_repouso_completo', quando(p.ini + p.alvo, ag))});
    } else if (!rd.emRepouso) {
      let nota = rd.tipo === 'fracionado' ? t('repousos_fracionado') : rd.tipo === 'equipa' ? t('repousos_equipa')
        : rd.inicioReduzido ? t('repousos_pode_reduzir', quando(rd.inicioReduzido, ag), rd.reduzLivres) : t('repousos_para_11');
      linhas.push({rotulo: t('repousos_diario'), texto: t('repousos_comecar_ate', quando(rd.inicio, ag)), nota});
    }
    linhas.push({rotulo: t('repousos_reduzidos'), texto: t('agora_de', rd.reduzidos, 3), nota: ''});
    if (!rs.emRepouso) {
      linhas.push({rotulo: t('repousos_semanal'), texto: rs.conhecido ? t('repousos_semanal_ate', quando(rs.prazo, ag)) : t('repousos_sem_semanal'),
        nota: !rs.conhecido ? '' : rs.apos12 ? t('semana_rs_apos_12dias') : rs.minimo >= 45 * H ? t('repousos_tem_regular') : t('semana_rs_minimo', dur(rs.minimo))});
    }
    for (let c of A.dividas) linhas.push({rotulo: t('repousos_compensar', dur(c.divida)), texto: t('semana_ate', data(c.prazoComp - 1)), nota: t('semana_comp_nota_par')});
  }
  let v = {titulo: t('repousos_titulo'), linhas};
  let pq = hoje ? perguntaSemanal(doc, A, soLeitura) : null;
  if (pq) v.pergunta = pq;
  return v;
}

// vistaDia(doc, A, lt, regs, dia0, hoje, soLeitura): o bloco `dia` (fita, resumo, lista com os vazios).
function vistaDia(doc, lt, regs, dia0, agora, hoje, soLeitura) {
  let dia1 = somarDias(dia0, 1), L = dia1 - dia0, pc = x => Math.round(x / L * 100000) / 1000;
  let partes = lt.filter(a => a.fim > dia0 && a.ini < dia1)
    .map(a => ({tipo: a.tipo, ini: Math.max(a.ini, dia0), fim: Math.min(a.fim, dia1), ini0: a.ini, fim0: a.fim, aberto: a.aberto}));
  let segs = partes.map(a => ({tipo: a.tipo, esquerda: pc(a.ini - dia0), largura: pc(a.fim - a.ini),
    texto: t('hoje_segmento', t('legenda_' + a.tipo), faixa(a.ini, a.aberto ? null : a.fim, dia0), dur(a.fim - a.ini))}));
  let soma = {conducao: 0, outro_trabalho: 0, disponibilidade: 0, repouso: 0};
  for (let a of partes) soma[a.tipo in soma ? a.tipo : 'repouso'] += a.fim - a.ini;
  let tipos = TIPOS.concat(['descanso']).filter(tp => partes.some(a => a.tipo === tp));
  // A lista: os registos que tocam o dia (com as horas inteiras) e os espaços sem registo.
  let ord = regs.filter(r => r && TIPOS.includes(r.tipo) && typeof r.inicio === 'number' && r.inicio < agora).sort((a, b) => a.inicio - b.inicio);
  let lista = [], credito = false;
  ord.forEach((r, i) => {
    let fimEf = Math.min(r.fim != null ? r.fim : ord[i + 1] ? ord[i + 1].inicio : agora, agora);
    if (r.inicio >= dia1 || fimEf <= dia0) return;
    if (r.posicao && r.local) credito = true;
    let pais = r.pais ? String(r.pais).toUpperCase() : '';
    let item = {vazio: false, id: String(r.id), tipo: r.tipo, ini: r.inicio, titulo: t('tipo_' + r.tipo),
      detalhe: [r.local || '', pais, r.nota || ''].filter(x => x).join(' · '), horas: faixa(r.inicio, r.fim, dia0), dur: dur(fimEf - r.inicio)};
    if (r.fim != null) item.fim = r.fim;
    lista.push(item);
  });
  for (let a of partes) {
    if (a.tipo !== 'descanso' || a.fim - a.ini < MIN) continue;
    lista.push({vazio: true, ini: a.ini0, fim: a.fim0, titulo: t('registo_vazio'), detalhe: t('registo_preencher'),
      horas: faixa(a.ini0, a.aberto ? null : a.fim0, dia0), dur: dur(a.fim0 - a.ini0)});
  }
  lista.sort((a, b) => a.ini - b.ini);
  let hoje0 = inicioDia(agora);
  let primeiro = Math.min(somarDias(hoje0, -31), ord.length ? inicioDia(ord[0].inicio) : hoje0);
  for (let x of (Array.isArray(doc.tipos_dia) ? doc.tipos_dia : [])) { let d = x && deIso(x.data); if (d != null && d < primeiro) primeiro = d; }
  let td = soLeitura ? null : tipoDoDia(doc, iso(dia0));
  let diaSemana = t('_dias_longos').split('|')[new Date(dia0).getDay()], ontem = dia0 === somarDias(hoje0, -1);
  let v = {
    titulo: hoje ? t('dia_titulo_hoje') : ontem ? t('dia_titulo_ontem') : t('dia_titulo', diaSemana.charAt(0).toUpperCase() + diaSemana.slice(1)),
    data: hoje || ontem ? t('dia_data', diaSemana, data(dia0)) : data(dia0), hoje, haAnterior: dia0 > primeiro, haSeguinte: !hoje,
    irHoje: t('dia_hoje'), anterior: t('dia_anterior'), seguinte: t('dia_seguinte'),
    segs, agora: hoje ? pc(agora - dia0) : null,
    resumo: partes.length ? t('hoje_resumo', dur(soma.conducao), dur(soma.outro_trabalho), dur(soma.disponibilidade), dur(soma.repouso)) : t('hoje_vazio'),
    simbolos: tipos.map(tp => ({tipo: tp, texto: t('legenda_' + tp)})),
    lista, vazio: t('registo_sem_registo'), adicionar: t('registo_adicionar'), credito: credito ? t('osm_credito') : '',
    tipoDia: td ? t('tipo_dia_' + td.tipo) + (td.nota ? ' · ' + td.nota : '') : '',
    tipoDiaBotao: soLeitura ? '' : t(td ? 'dia_tipo_mudar' : 'dia_tipo_botao'),
  };
  if (!soLeitura && partes.some(a => a.tipo !== 'descanso')) v.relatorio = {texto: t('folha_tirar_relatorio'), chave: 'dia:' + iso(dia0)};
  return v;
}

// TC.tempos(documento, agora, diaVisto, camiao, colega): a vista do ecrã Tempos (VistaTempos.de).
TC.tempos = function (documento, agora, diaVisto, camiao, colega) {
  let doc = ler(documento), q = quemVer(doc, camiao, colega);
  let hoje0 = inicioDia(agora), dia0 = diaVisto == null ? hoje0 : Math.min(inicioDia(diaVisto), hoje0);
  let hoje = dia0 === hoje0, regs = q.regs || registos(doc);
  let A = analisar(doc, agora, q.regs, q.dupla);
  let Ad = hoje ? A : analisar(doc, somarDias(dia0, 1), q.regs, q.dupla);
  let v = {
    desfazer: t('aviso_desfazer'),
    dia: vistaDia(doc, dia0 < somarDias(inicioSemana(agora), -18 * 7) ? linhaTempo(regs, agora) : A.lt, regs, dia0, agora, hoje, q.soLeitura),
    limites: {titulo: t('limites_titulo'), medidores: limitesDoDia(Ad, dia0, hoje)},
    repousos: repousosDoDia(doc, A, dia0, hoje, q.soLeitura),
    soLeitura: q.soLeitura,
  };
  if (q.escolha) v.escolha = q.escolha;
  if (!q.soLeitura && typeof tacografoBloco === 'function') v.tacografo = tacografoBloco(doc, agora);
  if (!q.soLeitura && typeof tacoDoDia === 'function') { let c = tacoDoDia(doc, dia0, somarDias(dia0, 1), agora); if (c) v.dia.taco = c; }
  return JSON.stringify(v);
};

// TC.mudarDia(diaVisto, passo, agora): o dia a ver (meia-noite local, em texto) ou "null" para hoje.
TC.mudarDia = function (diaVisto, passo, agora) {
  let hoje0 = inicioDia(agora);
  if (!passo) return 'null';
  let d = inicioDia(somarDias(diaVisto == null ? hoje0 : inicioDia(diaVisto), passo));
  return d >= hoje0 ? 'null' : String(d);
};

// TC.semanal(documento, sim, agora): a resposta à pergunta do repouso semanal antes do primeiro registo.
TC.semanal = function (documento, sim, agora) {
  let doc = ler(documento), A = analisar(doc, agora, null, null);
  doc.semanal = {ate: A.vazio ? null : A.lt[0].ini, sim: sim === true};
  return comDados(doc);
};

// ── Registos: ver, guardar, apagar ──

// TC.registo(documento, id, ini, fim): a janela de um registo (id) ou de um novo (ini, fim).
TC.registo = function (documento, id, ini, fim) {
  let doc = ler(documento), regs = registos(doc), r = id != null ? regs.find(x => x && x.id === id) : null;
  if (id != null && !r) return 'null';
  let novo = !r;
  let rot = {tipo: t('editar_atividade'), inicio: t('editar_inicio'), fim: t('editar_fim'), agora: t('registo_agora'),
    aDecorrer: t('editar_a_decorrer'), local: t('editar_local'), localDica: t('editar_local_dica'), usarPosicao: t('editar_usar_posicao'),
    aLocalizar: t('editar_a_localizar'), semPosicao: t('editar_sem_posicao'), escolhe: t('_escolhe'), pais: t('editar_pais'),
    paisNota: t('editar_pais_nota'), nota: t('editar_nota')};
  let paises = PAISES.slice(), casa = (doc.perfil || {}).pais_residencia;
  if (casa && !paises.includes(casa)) paises.push(casa);
  let valores = novo
    ? {tipo: 'conducao', inicio: ini, fim: fim == null ? null : fim, aberta: false, local: '', pais: null, nota: ''}
    : {tipo: r.tipo, inicio: r.inicio, fim: r.fim == null ? null : r.fim, aberta: r.fim == null, local: r.local || '',
      pais: r.pais || null, nota: r.nota || ''};
  if (valores.pais && !paises.includes(valores.pais)) paises.push(valores.pais);
  return JSON.stringify({novo, titulo: t(novo ? 'inserir_titulo' : 'editar_titulo'), nota: novo ? t('inserir_nota') : '',
    botao: t(novo ? 'inserir_botao' : 'janela_guardar'), cancelar: t('janela_cancelar'), apagar: t('editar_apagar'),
    apagarConfirmar: t('editar_apagar_confirmar'), rotulos: rot, tipos: TIPOS.map(tp => ({valor: tp, texto: t('tipo_' + tp)})),
    paises, valores});
};

// TC.guardarRegisto(documento, id, novo, agora): guarda um registo novo (id null) ou mudado. Erros: fim antes do
// início, no futuro, por cima de outro registo. Um registo posto dentro da atividade a decorrer parte-a em duas.
TC.guardarRegisto = function (documento, id, novo, agora) {
  let doc = ler(documento), regs = registos(doc), n = ler(novo);
  let r = id != null ? regs.find(x => x && x.id === id) : null;
  if (id != null && !r) return erro('registo_sem_registo');
  let tipo = n.tipo, ini = Number(n.inicio), fim = n.fim == null ? null : Number(n.fim);
  if (!TIPOS.includes(tipo) || !isFinite(ini)) return erro('editar_erro_ordem');
  if (fim == null && !(r && r.fim == null)) return erro('editar_erro_ordem');
  if (fim != null && fim <= ini) return erro('editar_erro_ordem');
  if (ini > agora || (fim != null && fim > agora)) return erro('editar_erro_futuro');
  let outros = regs.filter(x => x && x !== r && TIPOS.includes(x.tipo) && typeof x.inicio === 'number').sort((a, b) => a.inicio - b.inicio);
  let nFim = fim == null ? agora : fim, ab = null;
  for (let i = 0; i < outros.length; i++) {
    let x = outros[i], xf = x.fim != null ? x.fim : outros[i + 1] ? outros[i + 1].inicio : agora;
    if (!(x.inicio < nFim && xf > ini)) continue;
    if (x.fim == null && !outros[i + 1] && fim != null && ini > x.inicio) { ab = x; continue; }
    return x.inicio < ini ? erro('editar_erro_antes', t('tipo_' + x.tipo), quando(xf, ini))
      : erro('editar_erro_depois', t('tipo_' + x.tipo), quando(x.inicio, ini));
  }
  if (ab) {
    ab.fim = ini;
    let cauda = {id: uuid(), tipo: ab.tipo, inicio: fim, fim: null};
    if (ab.pais) cauda.pais = ab.pais;
    regs.push(cauda);
  }
  let alvo = r || {id: uuid()};
  Object.assign(alvo, {tipo, inicio: ini, fim});
  let texto = (k, v) => { if (typeof v === 'string' && v.trim()) alvo[k] = v.trim(); else if (k in n) delete alvo[k]; };
  texto('local', n.local);
  texto('pais', n.pais);
  texto('nota', n.nota);
  if (n.posicao && typeof n.posicao === 'object' && isFinite(n.posicao.lat) && isFinite(n.posicao.lng)) {
    alvo.posicao = {lat: Number(n.posicao.lat), lng: Number(n.posicao.lng), precisao: Math.round(Number(n.posicao.precisao) || 0)};
  }
  if (!r) regs.push(alvo);
  return comDados(doc, {id: alvo.id});
};

// TC.apagarRegisto(documento, id): tira o registo; {dados, aviso} (o desfazer é do Kotlin). "null" se não existe.
TC.apagarRegisto = function (documento, id) {
  let doc = ler(documento), regs = registos(doc), i = regs.findIndex(x => x && x.id === id);
  if (i < 0) return 'null';
  let r = regs.splice(i, 1)[0];
  return comDados(doc, {aviso: t('aviso_apagado', t('tipo_' + r.tipo) + ', ' + faixa(r.inicio, r.fim, inicioDia(r.inicio)))});
};

// ── Tipos de dia: férias, folgas, feriados, baixa, faltas, formação ──

// espacosVazios(doc, de, ate, agora): os espaços sem registo entre de (00:00) e o fim de ate (até agora).
function espacosVazios(doc, de, ate, agora) {
  let b = Math.min(somarDias(ate, 1), agora), cur = de, out = [];
  if (b <= de) return out;
  for (let x of linhaTempo(registos(doc), agora)) {
    if (x.tipo === 'descanso' || x.fim <= cur) continue;
    if (x.ini >= b) break;
    if (x.ini > cur) out.push({ini: cur, fim: x.ini});
    cur = x.fim;
  }
  if (cur < b) out.push({ini: cur, fim: b});
  return out.filter(g => g.fim - g.ini >= MIN);
}

// TC.janelaTipoDia(documento, diaVisto, agora): a janela do tipo de dia, aberta no dia visto.
TC.janelaTipoDia = function (documento, diaVisto, agora) {
  let doc = ler(documento), dia = inicioDia(diaVisto == null ? agora : diaVisto), d = tipoDoDia(doc, iso(dia));
  return JSON.stringify({titulo: t('dia_tipo_titulo'), cancelar: t('janela_cancelar'), botao: t('janela_guardar'), nota: t('dia_tipo_nota_janela'),
    rotulos: {tipo: t('dia_tipo_tipo'), de: t('dia_tipo_de'), ate: t('dia_tipo_ate'), ateNota: t('dia_tipo_ate_nota'), nota: t('dia_tipo_nota'),
      preencher: t('dia_tipo_preencher')},
    tipos: [['', t('dia_tipo_trabalho')]].concat(TIPOS_DIA.map(k => [k, t('tipo_dia_' + k)])),
    tipo: d ? d.tipo : '', de: iso(dia), ate: iso(dia), notaDia: d && d.nota ? String(d.nota).slice(0, 200) : ''});
};

// TC.espacosTipoDia(documento, tipo, de, ate, agora): o aviso de que há espaços vazios a preencher ("" se não há).
// Vai em `aviso` e em `nota` (cada chamador lê um).
TC.espacosTipoDia = function (documento, tipo, de, ate, agora) {
  let a = deIso(de), b = deIso(ate), s = '';
  if (DIA_PREENCHE.includes(tipo) && a != null && b != null && b >= a) {
    let g = espacosVazios(ler(documento), a, b, agora);
    if (g.length) s = t('dia_tipo_preencher_nota', dur(g.reduce((x, y) => x + y.fim - y.ini, 0)));
  }
  return JSON.stringify({aviso: s, nota: s});
};

// TC.guardarTipoDia(documento, tipo, de, ate, nota, preencher, agora): marca (tipo "" tira) o tipo dos dias de..ate;
// com preencher, os espaços vazios desses dias ficam registos de repouso.
TC.guardarTipoDia = function (documento, tipo, de, ate, nota, preencher, agora) {
  let doc = ler(documento), a = deIso(de), b = deIso(ate);
  if (a == null || b == null || b < a || b > somarDias(a, 366)) return erro('dia_tipo_erro_ordem');
  tipo = TIPOS_DIA.includes(tipo) ? tipo : '';
  nota = typeof nota === 'string' ? nota.trim().slice(0, 200) : '';
  let chaves = [];
  for (let d = a; d <= b; d = inicioDia(somarDias(d, 1))) chaves.push(iso(d));
  let dias = (Array.isArray(doc.tipos_dia) ? doc.tipos_dia : []).filter(x => x && x.data && !chaves.includes(x.data));
  if (tipo) for (let k of chaves) dias.push(nota ? {data: k, tipo, nota} : {data: k, tipo});
  doc.tipos_dia = dias.sort((x, y) => x.data < y.data ? -1 : x.data > y.data ? 1 : 0);
  let k = 0;
  if (preencher === true && DIA_PREENCHE.includes(tipo)) {
    for (let g of espacosVazios(doc, a, b, agora)) { registos(doc).push({id: uuid(), tipo: 'repouso', inicio: g.ini, fim: g.fim, origem: 'tipo_dia'}); k++; }
  }
  let aviso = !tipo ? t('dia_tipo_tirado') : chaves.length === 1 ? t('dia_tipo_feito_1', t('tipo_dia_' + tipo), data(a))
    : t('dia_tipo_feito_n', t('tipo_dia_' + tipo), chaves.length);
  if (k) aviso += ' ' + t('dia_tipo_preenchido');
  return comDados(doc, {aviso});
};

// ── Semana ──

// TC.semana(documento, agora, camiao, doColega): a vista do ecrã Semana (VistaSemana.de).
TC.semana = function (documento, agora, camiao, doColega) {
  let doc = ler(documento), q = quemVer(doc, camiao, doColega), A = analisar(doc, agora, q.regs, q.dupla);
  let semValor = '--:--', nada = A.vazio || A.fora;
  // As jornadas desde o fim do último repouso semanal acabado (sem ele, as das últimas duas semanas, até 14).
  let base = A.rs.conhecido ? A.rs.prazo - A.rs.dias * DIA : null;
  let js = A.vazio ? [] : A.jornadas.filter(j => base != null ? j.ini >= base : j.ini >= somarDias(agora, -14));
  let cortadas = js.length > 14;
  if (cortadas) js = js.slice(-14);
  let lista = js.map((j, i) => {
    let r = j.repouso, notas = [];
    if (j.alargada) notas.push(t('semana_dia_10h', j.alargada));
    if (j.fim == null) notas.push(t('semana_a_decorrer'));
    else if (r) {
      if (r.tipo === 'semanal') notas.push(t(chaveRepouso(r)));
      else if (r.tipo === 'reduzido') notas.push(t('semana_repouso_reduzido', r.n));
      else if (r.tipo === 'fracionado') notas.push(t('repousos_fracionado'));
      if (r.tarde && r.tipo !== 'semanal') notas.push(t('semana_devia', quando(j.prazo - 9 * H, agora)));
      if (r.aberto) notas.push(t('semana_a_decorrer'));
    }
    return {n: i + 1, rotulo: t('semana_jornada', i + 1), dia: quando(j.ini, agora) + ' – ' + (j.fim == null ? t('registo_agora') : inicioDia(j.fim) === inicioDia(j.ini) ? hora(j.fim) : quando(j.fim, agora)),
      conducao: dur(j.conducao), repouso: r ? dur(r.dur) : '', alargada: j.alargada > 0,
      reduzido: !!r && (r.tipo === 'reduzido' || (r.tipo === 'semanal' && r.dur < 45 * H)), aberto: j.fim == null || !!(r && r.aberto),
      atual: j === A.jornada, nota: notas.join(' · ')};
  });
  let jornadas = {titulo: t('semana_jornadas'), vazio: t('semana_vazio'), conducao: t('semana_conducao'), repouso: t('semana_repouso'), lista,
    nota: cortadas ? t('semana_jornadas_ultimas', lista.length) : base != null && !A.vazio ? t('semana_desde', quando(base, agora)) : A.vazio ? '' : t('semana_sem_semanal')};
  // Marcas: dias de 10 h (na semana fixa) e repousos reduzidos (até ao próximo semanal) que ainda restam.
  let w = semanaDe(A, inicioSemana(agora)), wp = semanaDe(A, inicioSemana(somarDias(inicioSemana(agora), -1)));
  let l10 = Math.max(0, 2 - w.alargadas), lr = A.rd.reduzLivres;
  let marcas = [
    {icone: 'volante', cor: l10 ? 'conducao' : 'forte', rotulo: t('semana_alargadas'), livres: l10, total: 2, texto: t('semana_alargadas_livres')},
    {icone: 'cama', cor: lr ? 'repouso' : 'forte', rotulo: t('semana_reduzidos'), livres: lr, total: 3, texto: t('semana_reduzidos_livres')},
  ];
  // O que ainda pode conduzir.
  let s = A.seguida, d = A.dia, sv = A.semana, resta = x => dur(Math.max(0, x));
  let fSeg = s.pausa && s.pausa.feita ? s.limite : s.limite - s.feito;
  let conducao = {titulo: t('semana_falta_titulo'), fonte: t('fonte_r561'), nota: A.fora ? t('semana_fora_561') : '', linhas: nada ? [] : [
    {rotulo: t('semana_falta_seguida'), valor: resta(fSeg), classe: nivel(fSeg), nota: s.noite ? t('semana_seguida_noturna') : s.p1 ? t('instr_parte2') : t('instr_de', dur(s.limite))},
    {rotulo: t('semana_falta_dia'), valor: resta(d.limite - d.feito), classe: nivel(d.limite - d.feito, 30 * MIN, 15 * MIN), nota: t('instr_de', dur(d.limite))},
    {rotulo: t('semana_falta_semana'), valor: resta(sv.livre56), classe: nivel(sv.livre56, 3 * H, H), nota: t('instr_de', '56 h')},
    {rotulo: t('semana_falta_duas_semanas'), valor: resta(sv.livre90), classe: nivel(sv.livre90, 3 * H, H), nota: t('instr_de', '90 h')},
  ]};
  // Repousos: o diário e o semanal a cumprir, e a pergunta do semanal.
  let lr2 = [];
  if (!nada) {
    let p = A.parada, rd = A.rd, rs = A.rs;
    if (p && p.modo === 'repouso') {
      lr2.push({rotulo: t('semana_rd_em', quando(p.ini, agora)), valor: dur(p.dur), classe: p.feita ? 'ok' : '',
        nota: p.feita ? '' : t('instr_repouso_completo', quando(p.ini + p.alvo, agora))});
    } else if (!rd.emRepouso) {
      lr2.push({rotulo: t('semana_rd_regular', dur(rd.dur)), valor: quando(rd.inicio, agora), classe: nivel(rd.inicio - agora, H, 15 * MIN),
        nota: rd.tipo === 'fracionado' ? t('repousos_fracionado') : rd.tipo === 'equipa' ? t('repousos_equipa') : ''});
      if (rd.inicioReduzido) lr2.push({rotulo: t('semana_rd_25h'), valor: quando(rd.inicioReduzido, agora), classe: nivel(rd.inicioReduzido - agora, 30 * MIN, 10 * MIN), nota: t('semana_rd_25h_uso', rd.reduzLivres)});
    }
    if (!rs.emRepouso) {
      if (rs.conhecido) {
        let ult = A.semanais.length ? A.semanais[A.semanais.length - 1] : null;
        lr2.push({rotulo: t(rs.dias === 12 ? 'semana_rs_12dias' : 'semana_rs_em'), valor: quando(rs.prazo, agora), classe: nivel(rs.prazo - agora, 12 * H, 2 * H),
          nota: rs.apos12 ? t('semana_rs_apos_12dias') : ult && !ult.regular && rs.minimo >= 45 * H ? t('semana_rs_dois_reduzidos') : t('semana_rs_minimo', dur(rs.minimo))});
      } else lr2.push({rotulo: t('semana_sem_semanal'), valor: semValor, classe: '', nota: ''});
    }
  }
  let repousos = {titulo: t('semana_repousos_titulo'), fonte: t('fonte_art8_6'), nota: '', linhas: lr2};
  let pq = perguntaSemanal(doc, A, q.soLeitura);
  if (pq) repousos.pergunta = pq;
  // Compensações dos semanais reduzidos (das últimas semanas: as por pagar e as pagas).
  let lc = A.semanais.filter(x => x.divida && !x.aberto && (!x.pagoEm || x.pagoEm > somarDias(agora, -28))).map(x => ({
    rotulo: t('semana_comp_devia', data(x.ini)), valor: dur(x.divida),
    classe: x.pagoEm ? 'ok' : nivel(x.prazoComp - agora, 7 * DIA, DIA),
    nota: x.pagoEm ? t('semana_comp_esta', quando(x.pagoEm, agora)) : x.prazoComp < agora ? t('semana_comp_atraso', data(x.prazoComp - 1)) : t('semana_comp_proxima', data(x.prazoComp - 1))}));
  let compensacao = {titulo: t('semana_comp_titulo'), fonte: t('fonte_art8_6'), nota: t(lc.length ? 'semana_comp_tres' : 'semana_comp_nota'), linhas: lc};
  let v = {semValor, instrumentos: nada ? [] : instrumentos(A).filter(i => i.id === 'semana' || i.id === 'duas_semanas'),
    jornadas, marcas, conducao, repousos, compensacao,
    semanas: {titulo: t('semanas_titulo'), fonte: t('semanas_fonte'), vazio: t('semanas_vazio'), itens: nada ? [] : [
      medir(t('semanas_esta'), w.conducao, 56 * H, t(FONTE.semana), '', true, 3 * H, H),
      medir(t('semanas_duas'), w.conducao + wp.conducao, 90 * H, t(FONTE.duas), '', true, 3 * H, H),
      medir(t('semanas_semana_de', dataCurta(wp.ini)), wp.conducao, 56 * H, t(FONTE.semana), '', false),
    ]},
    soLeitura: q.soLeitura};
  if (!nada) v.trabalho = medir(t('medidor_trabalho_semana'), w.trabalho, 60 * H, t(FONTE.trab_semana),
    t('medidor_trabalho_semana_baixa', dur(A.trab.media), A.trab.nSemanas), true, 5 * H, H);
  if (q.escolha) v.escolha = q.escolha;
  return JSON.stringify(v);
};

Object.assign(TEXTOS.pt, {
  _dias_longos: 'domingo|segunda-feira|terça-feira|quarta-feira|quinta-feira|sexta-feira|sábado', _escolhe: '—',
  dia_titulo: '{0}', dia_titulo_hoje: 'Hoje', dia_titulo_ontem: 'Ontem', dia_data: '{0}, {1}',
  dia_hoje: 'Voltar a hoje', dia_anterior: 'Dia anterior', dia_seguinte: 'Dia seguinte',
  hoje_resumo: 'Condução {0} · outro trabalho {1} · disponibilidade {2} · pausas e repouso {3}',
  hoje_vazio: 'Nada registado neste dia.', hoje_segmento: '{0} · {1} · {2}',
  registo_vazio: 'Sem registo', registo_preencher: 'Toque para preencher', registo_agora: 'agora',
  registo_sem_registo: 'Sem registos neste dia.', registo_adicionar: 'Adicionar registo',
  folha_tirar_relatorio: 'Tirar relatório',
  limites_titulo: 'Limites',
  medidor_dia: 'Condução na jornada', medidor_dia_10h: 'pode ir a 10 h (dias de 10 h ainda livres esta semana: {0})',
  medidor_dia_9h: 'já usou os dois dias de 10 h desta semana', medidor_diario_nota: 'dia alargado a 10 h ({0}.º da semana)',
  medidor_semana: 'Condução na semana', medidor_semana_90: 'Condução na semana (limite das 90 h)', medidor_semana_nota: '{0} a {1}',
  medidor_duas_semanas: 'Condução em duas semanas', medidor_duas_nota: 'semana anterior: {0}',
  medidor_trabalho_nota: 'pausas: {0} (precisa de {1})',
  medidor_trabalho_noturno: 'Trabalho na jornada (com trabalho noturno)', medidor_noturno_nota: 'com trabalho noturno: até 10 h',
  medidor_trabalho_seguido: 'Trabalho seguido', medidor_trabalho_semana: 'Trabalho na semana', medidor_trabalho_semana_nota: 'máximo de 60 h numa semana',
  medidor_trabalho_semana_media: 'Média semanal de trabalho', medidor_trabalho_semana_baixa_semanas: 'a média conta 17 semanas: por agora, {0}',
  medidor_trabalho_semana_baixa: 'média: {0} por semana (semanas contadas: {1}; até 48 h)',
  repousos_titulo: 'Repousos', repousos_em_curso: 'Repouso em curso', repousos_diario: 'Repouso diário', repousos_comecar_ate: 'Começar até {0}',
  repousos_para_11: '11 h seguidas (ou 3 h + 9 h)', repousos_pode_reduzir: 'ou 9 h (reduzido) a começar até {0}: restam {1} reduzidos',
  repousos_fracionado: 'fracionado: a 2.ª parte tem de ter 9 h', repousos_equipa: 'em equipa: 9 h dentro de 30 h',
  repousos_reduzidos: 'Repousos diários reduzidos desde o último semanal', repousos_semanal: 'Repouso semanal',
  repousos_semanal_ate: 'Começar até {0}', repousos_sem_semanal: 'Ainda não se sabe quando foi o último',
  repousos_tem_regular: 'tem de ser regular (45 h)', repousos_compensar: 'Compensar {0} de semanal reduzido',
  repousos_pergunta: 'Antes do primeiro registo ({0}) fez um repouso semanal?', repousos_sim: 'Sim', repousos_nao: 'Não',
  repouso_tipo_diario_regular: 'Repouso diário regular', repouso_tipo_diario_reduzido: 'Repouso diário reduzido',
  repouso_tipo_diario_equipa: 'Repouso diário em equipa', repouso_tipo_semanal_regular: 'Repouso semanal regular',
  repouso_tipo_semanal_reduzido: 'Repouso semanal reduzido',
  dupla_tempos_de: 'Tempos de', dupla_so_ver: 'Só para ver: os registos do colega mudam-se no telemóvel dele.',
  inserir_titulo: 'Novo registo', inserir_nota: 'Registe uma atividade que ficou por marcar.', inserir_botao: 'Adicionar',
  editar_titulo: 'Editar registo', editar_atividade: 'Atividade', editar_inicio: 'Início', editar_fim: 'Fim',
  editar_a_decorrer: 'A decorrer: o fim marca-se com a atividade seguinte.', editar_local: 'Local', editar_local_dica: 'Cidade, empresa, área de serviço…',
  editar_usar_posicao: 'Usar a posição atual', editar_a_localizar: 'A localizar…', editar_sem_posicao: 'Não foi possível saber a posição.',
  editar_pais: 'País', editar_pais_nota: 'O país onde a atividade começou (o tacógrafo também o pede).', editar_nota: 'Nota',
  editar_apagar: 'Apagar registo', editar_apagar_confirmar: 'Tocar de novo para apagar',
  editar_erro_ordem: 'O fim tem de ficar depois do início.', editar_erro_futuro: 'A hora não pode ficar no futuro.',
  editar_erro_antes: 'O início fica por cima do registo anterior ({0}, até {1}).',
  editar_erro_depois: 'O fim fica por cima do registo seguinte ({0}, desde {1}).',
  aviso_apagado: 'Apagado: {0}',
  dia_tipo_titulo: 'Tipo de dia', dia_tipo_nota_janela: 'Marque férias, folgas, feriados, baixa, faltas ou formação, num dia ou em vários seguidos.',
  dia_tipo_tipo: 'Tipo', dia_tipo_de: 'De', dia_tipo_ate: 'Até', dia_tipo_ate_nota: 'Para um só dia, deixe igual ao início.',
  dia_tipo_nota: 'Nota (opcional)', dia_tipo_preencher: 'Preencher os espaços vazios com repouso',
  dia_tipo_preencher_nota: 'Há {0} sem registo nestes dias: ficam registados como repouso.', dia_tipo_trabalho: 'Dia de trabalho (sem marca)',
  dia_tipo_botao: 'Marcar o tipo de dia', dia_tipo_mudar: 'Mudar o tipo de dia', dia_tipo_erro_ordem: 'O último dia tem de ser igual ou depois do primeiro (no máximo um ano).',
  dia_tipo_feito_1: '{0}: {1}', dia_tipo_feito_n: '{0}: {1} dias', dia_tipo_tirado: 'Marca do dia tirada.',
  dia_tipo_preenchido: 'Os espaços vazios ficaram como repouso.',
  tipo_dia_ferias: 'Férias', tipo_dia_folga: 'Folga', tipo_dia_feriado: 'Feriado', tipo_dia_baixa: 'Baixa', tipo_dia_falta: 'Falta',
  tipo_dia_formacao: 'Formação',
  semana_jornadas: 'Jornadas', semana_jornada: 'Jornada {0}', semana_conducao: 'Condução', semana_repouso: 'Repouso',
  semana_vazio: 'Ainda sem registos.', semana_desde: 'Desde o último repouso semanal ({0}).', semana_sem_semanal: 'Repouso semanal: ainda sem nenhum registado',
  semana_jornadas_ultimas: 'As últimas {0} jornadas.', semana_a_decorrer: 'a decorrer', semana_dia_10h: 'dia alargado a 10 h ({0}.º da semana)',
  semana_repouso_reduzido: '{0}.º repouso reduzido', semana_devia: 'o repouso devia ter começado até {0}',
  semana_alargadas: 'Dias de 10 h', semana_alargadas_livres: 'Ainda livres esta semana (até domingo).',
  semana_reduzidos: 'Repousos diários reduzidos', semana_reduzidos_livres: 'Ainda livres até ao próximo repouso semanal.',
  semana_falta_titulo: 'Ainda pode conduzir', semana_falta_seguida: 'Até à pausa', semana_falta_dia: 'Nesta jornada',
  semana_falta_semana: 'Nesta semana', semana_falta_duas_semanas: 'Nesta e na semana anterior',
  semana_fora_561: 'Linha regular até 50 km: fora dos limites do Regulamento 561.', semana_seguida_noturna: 'à noite, com a derrogação dos 12 dias: 3 h',
  semana_repousos_titulo: 'Repousos a cumprir', semana_rd_em: 'Em repouso desde {0}', semana_rd_regular: 'Repouso diário ({0}): começar até',
  semana_rd_25h: 'Repouso reduzido (9 h): começar até', semana_rd_25h_uso: 'gasta um dos reduzidos (restam {0})',
  semana_rs_em: 'Repouso semanal: começar até', semana_rs_12dias: 'Repouso semanal (12 dias): começar até',
  semana_rs_minimo: 'pelo menos {0}', semana_rs_apos_12dias: 'depois dos 12 dias: 45 h + 24 h seguidas',
  semana_rs_dois_reduzidos: 'o último foi reduzido: este tem de ser regular (45 h)', semana_ate: 'até {0}',
  semana_comp_titulo: 'Compensações', semana_comp_nota: 'Sem repousos semanais reduzidos por compensar.',
  semana_comp_tres: 'Cada redução compensa-se em bloco, colada a um repouso de 9 h ou mais, até ao fim da 3.ª semana seguinte.',
  semana_comp_nota_par: 'em bloco, colado a um repouso de 9 h ou mais', semana_comp_devia: 'Semanal reduzido de {0}',
  semana_comp_esta: 'compensado: {0}', semana_comp_proxima: 'compensar até {0}', semana_comp_atraso: 'passou o prazo ({0})',
  semanas_titulo: 'Semanas', semanas_fonte: 'Reg. (CE) 561/2006, art. 6.º, n.os 2 e 3', semanas_vazio: 'Ainda sem condução registada.',
  semanas_esta: 'Esta semana', semanas_duas: 'Esta e a anterior', semanas_semana_de: 'Semana de {0}',
});
// ══ fim: Tempos e Semana ══

// ══ Tacógrafo (.ddd) ══
// O cartão de condutor do tacógrafo. TC.importarDDD lê o ficheiro de descarga do cartão (.ddd:
// Reg. (CEE) 3821/85, anexo 1B, e Reg. (UE) 2016/799, anexo 1C) e junta os dias ao documento, ao lado
// dos registos da app (não os muda): doc.tacografo = {cartao: {numero, condutor, titular, estado,
// validade: iso, descarga: ms|null, importado: ms}, dias: [{id, numero, titular, data: iso UTC, ini, fim,
// km, atividades: [{tipo, ini, fim}]}], anexos: [ficha]}. tacoDoDia e tacografoBloco fazem as partes
// da vista dos Tempos (chamadas por TC.tempos); TC.usarTacografo põe o dia do cartão no lugar do da app.

// base64(texto): os bytes do texto Base64 (o Rhino não tem atob).
function base64(s) {
  const A = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/';
  let v = {}, out = [], acc = 0, n = 0;
  for (let i = 0; i < 64; i++) v[A.charAt(i)] = i;
  v['-'] = 62; v['_'] = 63;
  for (let i = 0; i < s.length; i++) {
    let c = s.charAt(i);
    if (c === '=') break;
    let x = v[c];
    if (x === undefined) { if (/\s/.test(c)) continue; return null; }
    acc = (acc << 6 | x) & 0xFFFFFF;
    if ((n += 6) >= 8) { n -= 8; out.push(acc >> n & 0xFF); }
  }
  return out;
}

const TACO_PAISES = ['', 'AT', 'AL', 'AD', 'AM', 'AZ', 'BE', 'BG', 'BA', 'BY', 'CH', 'CY', 'CZ', 'DE', 'DK', 'ES', 'EE', 'FR',
  'FI', 'LI', 'FO', 'GB', 'GE', 'GR', 'HU', 'HR', 'IT', 'IE', 'IS', 'KZ', 'LU', 'LT', 'LV', 'MT', 'MC', 'MD', 'MK', 'NO', 'NL',
  'PT', 'PL', 'RO', 'SM', 'RU', 'SE', 'SK', 'SI', 'TM', 'TR', 'UA', 'VA', 'YU', 'ME', 'RS'];
// Atividade do cartão ('aa'): 00 pausa/repouso, 01 disponibilidade, 10 trabalho, 11 condução.
const TACO_ATIVIDADE = ['pausa', 'disponibilidade', 'outro_trabalho', 'conducao'];

// lerDDD(bytes, agora): o ficheiro do cartão lido, ou {erro: chave}. Cada bloco do ficheiro é
// FID (2 bytes) · apêndice (1: 0/1 dados/assinatura da 1.ª geração, 2/3 da 2.ª) · comprimento (2) · dados.
function lerDDD(b, agora) {
  // um ficheiro da unidade do veículo começa pelo pedido de descarga 76 0x (1.ª geração) ou 76 2x/3x
  if (b.length > 1 && b[0] === 0x76 && [0, 2, 3].includes(b[1] >> 4) && (b[1] & 15) >= 1 && (b[1] & 15) <= 5) return {erro: 'taco_erro_camiao'};
  let ef = {}, i = 0;
  while (i < b.length) {
    if (i + 5 > b.length) { if (b.slice(i).every(x => x === 0)) break; return {erro: 'taco_erro_formato'}; }
    let fid = b[i] << 8 | b[i + 1], ap = b[i + 2], n = b[i + 3] << 8 | b[i + 4];
    if (ap > 3 || i + 5 + n > b.length) return {erro: 'taco_erro_formato'};
    if (ap % 2 === 0 && (!ef[fid] || ap === 2)) ef[fid] = b.slice(i + 5, i + 5 + n);   // a 2.ª geração ganha
    i += 5 + n;
  }
  let id = ef[0x0520];
  if (!id || id.length < 143) return {erro: 'taco_erro_formato'};
  let u16 = (a, k) => a[k] << 8 | a[k + 1];
  let tempo = (a, k) => (a[k] * 16777216 + (a[k + 1] << 16 | a[k + 2] << 8 | a[k + 3])) * 1000;
  let texto = (a, k, n) => { let s = ''; for (let j = k; j < k + n; j++) s += String.fromCharCode(a[j]); return s.replace(/[\u0000\u00ff]/g, ' ').trim(); };
  // EF_Identification: estado emissor, número, ..., validade; depois apelido e nomes (1 byte de página de código + 35).
  let c = {estado: TACO_PAISES[id[0]] || '', numero: texto(id, 1, 16), condutor: texto(id, 1, 14), validade: tempo(id, 61),
    apelido: texto(id, 66, 35), nomes: texto(id, 102, 35)};
  c.titular = (c.nomes + ' ' + c.apelido).trim();
  if (!c.condutor) return {erro: 'taco_erro_formato'};
  let dl = ef[0x050E];
  c.descarga = dl && dl.length >= 4 ? tempo(dl, 0) || null : null;

  // EF_Driver_Activity_Data: ponteiros do registo mais antigo e do mais recente e o buffer circular dos dias
  // (cada dia: comprimento do anterior, o seu, data, contador de presença, km, e as mudanças de 2 bytes).
  let ad = ef[0x0504], dias = [];
  if (ad && ad.length > 16) {
    let buf = ad.slice(4), L = buf.length, at = k => buf[(k % L + L) % L];
    let w = k => at(k) << 8 | at(k + 1);
    let antigo = u16(ad, 0), pos = u16(ad, 2);
    for (let volta = 0; volta <= L / 12 && pos < L; volta++) {
      let ant = w(pos), len = w(pos + 2);
      if (len < 12 || len > L || len % 2) break;
      let ini = (at(pos + 4) * 16777216 + (at(pos + 5) << 16 | at(pos + 6) << 8 | at(pos + 7))) * 1000;
      let mud = [];
      for (let k = 12; k < len; k += 2) mud.push(w(pos + k));
      if (ini > 0 && ini % DIA === 0) dias.unshift({ini, km: w(pos + 10), mud});
      if (pos === antigo || !ant) break;
      pos = ((pos - ant) % L + L) % L;
    }
  }
  let fimUlt = Math.min(agora, dias.length ? dias[dias.length - 1].ini + DIA : agora);
  dias = dias.map((d, k) => {
    let fim = k === dias.length - 1 ? fimUlt : d.ini + DIA, atv = [];
    let mud = [], ult = 0;   // as mudanças por ordem de hora (uma fora de ordem não conta)
    for (let v of d.mud) { let m = v & 0x7FF; if (m < 1440 && m >= ult) { mud.push(v); ult = m; } }
    mud.forEach((v, j) => {
      let a = d.ini + (v & 0x7FF) * MIN, e = Math.min(fim, j + 1 < mud.length ? d.ini + (mud[j + 1] & 0x7FF) * MIN : d.ini + DIA);
      // cartão fora ('p') com atividade desconhecida ('c'): sem cartão; fora com 'c' a 0 é uma entrada manual
      let tipo = v & 0x2000 && v & 0x4000 ? 'sem_cartao' : TACO_ATIVIDADE[v >> 11 & 3];
      if (e <= a) return;
      let u = atv[atv.length - 1];
      if (u && u.tipo === tipo && u.fim === a) u.fim = e; else atv.push({tipo, ini: a, fim: e});
    });
    // no dia da descarga, o que o cartão sabe acaba na hora da descarga (quando é depois da última mudança)
    if (k === dias.length - 1 && atv.length && c.descarga && c.descarga > atv[atv.length - 1].ini && c.descarga < fim) atv[atv.length - 1].fim = fim = c.descarga;
    return {data: new Date(d.ini).toISOString().slice(0, 10), ini: d.ini, fim, km: d.km, atividades: atv};
  }).filter(d => d.atividades.some(a => a.tipo !== 'sem_cartao'));
  if (!dias.length) return {erro: 'taco_erro_sem_dias'};
  c.validade = c.validade ? new Date(c.validade).toISOString().slice(0, 10) : '';
  return {cartao: c, dias};
}

// nomeSimples(s): as palavras de um nome, sem acentos nem maiúsculas.
function nomeSimples(s) {
  return String(s || '').toLowerCase().normalize('NFD').replace(/[\u0300-\u036f]/g, '').split(/[^a-z0-9]+/).filter(x => x.length > 1);
}
// mesmoTitular(doc, c): o cartão é do condutor do perfil (o mesmo número de condutor que o cartão guardado,
// ou o nome do perfil dentro do nome do titular). Sem nome nem cartão guardado não há com que comparar.
function mesmoTitular(doc, c) {
  let g = (doc.tacografo || {}).cartao, nome = nomeSimples((doc.perfil || {}).nome), tit = nomeSimples(c.titular);
  if (g && g.condutor === c.condutor) return true;
  if (nome.length && nome.every(x => tit.includes(x))) return true;
  if (g && nomeSimples(g.titular).join(' ') === tit.join(' ')) return true;
  return !nome.length && !g;
}

// TC.importarDDD(documento, b64, ficha, mesmo, agora): {erro} | {outro: pergunta} | {ficha, dados, aviso}.
TC.importarDDD = function (documento, b64, ficha, mesmo, agora) {
  let bytes = base64(String(b64 || ''));
  if (!bytes || bytes.length < 10) return erro('taco_erro_formato');
  let f = lerDDD(bytes, agora);
  if (f.erro) return erro(f.erro);
  let doc = ler(documento), c = f.cartao, proprio = mesmoTitular(doc, c);
  if (!proprio && !mesmo) {
    return JSON.stringify({outro: {titulo: t('taco_outro_titulo'), texto: t('taco_outro_texto', c.titular, c.numero, (doc.perfil || {}).nome || ''),
      botao: t('taco_importar_mesmo'), cancelar: t('janela_cancelar')}});
  }
  let tc = doc.tacografo = Object.assign({}, doc.tacografo);
  tc.dias = Array.isArray(tc.dias) ? tc.dias.slice() : [];
  let novos = 0;
  for (let d of f.dias) {
    let id = c.condutor + ':' + d.data, k = tc.dias.findIndex(x => x && x.id === id);
    let dia = Object.assign({id, numero: c.numero, titular: c.titular}, d);
    if (k < 0) { tc.dias.push(dia); novos++; }
    else if (JSON.stringify(tc.dias[k].atividades) !== JSON.stringify(d.atividades) && d.fim >= tc.dias[k].fim) { tc.dias[k] = dia; novos++; }
  }
  tc.dias.sort((a, b) => a.ini - b.ini);
  let extra = '';
  if (proprio || !tc.cartao) {
    let g = tc.cartao || {};
    tc.cartao = {numero: c.numero, condutor: c.condutor, titular: c.titular, estado: c.estado, validade: c.validade,
      descarga: Math.max(c.descarga || 0, g.condutor === c.condutor ? g.descarga || 0 : 0) || null, importado: agora};
    if (proprio && guardarValidade(doc, c, agora)) extra = ' ' + t('taco_validade_guardada', data(deIso(c.validade)));
  }
  if (!novos) return comDados(doc, {ficha: false, aviso: t('taco_nada_novo') + extra});
  if (ficha && ficha.id) tc.anexos = (Array.isArray(tc.anexos) ? tc.anexos : []).concat([ficha]);
  let n = t(novos === 1 ? 'taco_dias_1' : 'taco_dias_n', novos);
  return comDados(doc, {ficha: !!(ficha && ficha.id), aviso: (proprio ? t('taco_importado', n) : t('taco_importar_outro', n, c.titular)) + extra});
};

// guardarValidade(doc, c, agora): a validade do cartão vai para o documento "cartão de condutor" (os avisos de
// validade contam com ela). true quando mudou.
function guardarValidade(doc, c, agora) {
  if (!deIso(c.validade)) return false;
  if (!Array.isArray(doc.documentos)) doc.documentos = [];
  let d = doc.documentos.find(x => x && x.tipo === 'cartao_condutor');
  if (d && d.validade === c.validade) return false;
  if (d) d.validade = c.validade;
  else doc.documentos.push({id: uuid(), tipo: 'cartao_condutor', criado: agora, nome: t('doc_cartao_condutor'), validade: c.validade, anexos: []});
  return true;
}

// tacoLinha(doc, de, ate): as atividades do cartão entre de e ate, por ordem, com a pausa/repouso do cartão
// separada: um bloco seguido de ≥ 3 h (contado também fora do intervalo) é repouso. Os dias do cartão
// guardado vêm primeiro quando dois cartões têm o mesmo dia.
function tacoLinha(doc, de, ate) {
  let tc = doc.tacografo || {}, meu = (tc.cartao || {}).condutor, vistos = {}, todas = [];
  let dias = (Array.isArray(tc.dias) ? tc.dias : []).filter(d => d && Array.isArray(d.atividades) && d.fim > de - DIA && d.ini < ate + DIA);
  dias.sort((a, b) => (String(b.id).startsWith(meu + ':') ? 1 : 0) - (String(a.id).startsWith(meu + ':') ? 1 : 0));
  for (let d of dias) { if (vistos[d.data]) continue; vistos[d.data] = 1; todas = todas.concat(d.atividades.map(a => Object.assign({}, a))); }
  todas.sort((a, b) => a.ini - b.ini);
  let j = [];
  for (let a of todas) {
    let u = j[j.length - 1];
    if (u && u.tipo === a.tipo && u.fim === a.ini) u.fim = a.fim; else j.push(a);
  }
  for (let a of j) if (a.tipo === 'pausa' && a.fim - a.ini >= 3 * H) a.tipo = 'repouso';
  return j.filter(a => a.fim > de && a.ini < ate).map(a => ({tipo: a.tipo, ini: Math.max(a.ini, de), fim: Math.min(a.fim, ate)}));
}

// a classe de comparação: a app sem registo (descanso), a pausa e o repouso contam todos como repouso
const tacoClasse = tp => REPOUSO.includes(tp) ? 'repouso' : tp;

// tacoDoDia(doc, diaIni, diaFim, agora): o bloco dia.taco do TC.tempos, ou null se o cartão não tem o dia.
function tacoDoDia(doc, diaIni, diaFim, agora) {
  let ate = Math.min(diaFim, agora), L = diaFim - diaIni;
  if (ate <= diaIni) return null;
  let cart = tacoLinha(doc, diaIni, ate);
  if (!cart.length) return null;
  let pc = ms => Math.round((ms - diaIni) / L * 100000) / 1000;
  let segs = cart.map(a => ({tipo: a.tipo, esquerda: pc(a.ini), largura: pc(a.fim) - pc(a.ini)}));
  // a app na mesma janela (do primeiro ao último minuto que o cartão cobre), com as horas ao minuto,
  // comparada troço a troço (entre duas mudanças de um ou do outro)
  let w0 = cart[0].ini, w1 = cart[cart.length - 1].fim, aoMin = ms => Math.round(ms / MIN) * MIN;
  let app = linhaTempo(registos(doc), w1).filter(a => a.fim > w0)
    .map(a => ({tipo: a.tipo, ini: aoMin(a.ini), fim: aoMin(a.fim)})).filter(a => a.fim > a.ini);
  let classes = ['conducao', 'outro_trabalho', 'disponibilidade', 'repouso'];
  let soma = {cartao: {}, app: {}}, semCartao = 0, difs = [], temApp = app.some(a => a.tipo !== 'descanso');
  classes.forEach(k => { soma.cartao[k] = 0; soma.app[k] = 0; });
  let pontos = [w0, w1];
  for (let x of cart.concat(app)) pontos.push(Math.max(w0, Math.min(w1, x.ini)), Math.max(w0, Math.min(w1, x.fim)));
  pontos = pontos.sort((x, y) => x - y).filter((x, k) => !k || x !== pontos[k - 1]);
  let ia = 0, ic = 0, cur = null;
  for (let k = 0; k + 1 < pontos.length; k++) {
    let m = pontos[k], passo = pontos[k + 1] - m;
    while (ic < cart.length && cart[ic].fim <= m) ic++;
    while (ia < app.length && app[ia].fim <= m) ia++;
    let c = ic < cart.length && cart[ic].ini <= m ? cart[ic].tipo : null;
    let a = ia < app.length && app[ia].ini <= m ? app[ia].tipo : 'descanso';
    soma.app[tacoClasse(a)] += passo;
    if (c === 'sem_cartao') semCartao += passo;
    else if (c) soma.cartao[tacoClasse(c)] += passo;
    let difere = c && c !== 'sem_cartao' && tacoClasse(c) !== tacoClasse(a);
    if (difere && cur && cur.c === tacoClasse(c) && cur.a === a && cur.fim === m) cur.fim = m + passo;
    else if (difere) difs.push(cur = {c: tacoClasse(c), a, ini: m, fim: m + passo});
    else cur = null;
  }
  // diferenças de um minuto são o arredondamento do tacógrafo: não contam
  difs = difs.filter(d => d.fim - d.ini > MIN);
  let rot = k => k === 'repouso' ? t('taco_pausa_repouso') : t('tipo_' + k);
  let conhecido = classes.some(k => soma.cartao[k] > 0), MOSTRA = 4;
  let titulo = !conhecido ? t('taco_nada_marcado') : !temApp ? t('taco_app_vazia')
    : difs.length ? t(difs.length === 1 ? 'taco_nao_batem_1' : 'taco_nao_batem_n', difs.length) : '';
  return {
    rotuloApp: t('taco_fita_app'), rotuloCartao: t('taco_fita_cartao'), segs,
    colunas: [t('taco_col_cartao'), t('taco_col_app')],
    linhas: classes.map(k => ({rotulo: rot(k), cartao: dur(soma.cartao[k]), app: dur(soma.app[k])})),
    semCartao: semCartao ? t('taco_sem_cartao', dur(semCartao)) : '',
    titulo,
    diferencas: difs.slice(0, MOSTRA).map(d => ({horas: t('taco_de_a', hora(d.ini), hora(d.fim)),
      texto: t('taco_diferenca', rot(d.c), d.a === 'descanso' ? t('taco_diferenca_nada') : rot(tacoClasse(d.a))), dur: dur(d.fim - d.ini)})),
    mais: difs.length > MOSTRA ? t('taco_e_mais', difs.length - MOSTRA) : '',
    batem: conhecido && temApp && !difs.length ? t('taco_batem') : '',
    usar: conhecido && (difs.length || !temApp) ? t('taco_usar') : '',
    nota: t('taco_nota_dia', hora(w0), w1 === diaFim ? '24:00' : hora(w1)),
  };
}

// tacografoBloco(doc, agora): o bloco tacografo do TC.tempos: o cartão guardado, a descarga e os botões.
function tacografoBloco(doc, agora) {
  let tc = doc.tacografo || {}, c = tc.cartao, linhas = [];
  let dias = (Array.isArray(tc.dias) ? tc.dias : []).filter(d => d && typeof d.ini === 'number');
  if (c) {
    linhas.push({rotulo: t('taco_titular'), texto: c.titular || '', nota: ''});
    linhas.push({rotulo: t('taco_numero'), texto: c.numero || '', nota: c.estado || ''});
    let v = deIso(c.validade);
    if (v != null) linhas.push({rotulo: t('taco_validade'), texto: data(v), nota: v < inicioDia(agora) ? t('validades_toca', t('doc_cartao_condutor')) : ''});
    // o cartão tem de ser descarregado pelo menos de 28 em 28 dias (Reg. (UE) 581/2010)
    let nota = t('taco_descarga_nota');
    if (c.descarga) {
      let prazo = somarDias(inicioDia(c.descarga), 28), falta = Math.round((prazo - inicioDia(agora)) / DIA);
      nota = falta < 0 ? t('taco_descarga_passou', t(-falta === 1 ? 'un_dia' : 'un_dias', -falta))
        : falta === 0 ? t('taco_descarga_hoje') : t('taco_descarga_ate', data(prazo), t(falta === 1 ? 'un_dia' : 'un_dias', falta));
    }
    linhas.push({rotulo: t('taco_descarga'), texto: c.descarga ? data(c.descarga) : '—', nota});
  }
  if (dias.length) {
    let de = dias[0].ini, ate = dias[dias.length - 1].ini;
    linhas.push({rotulo: t('taco_dados'), texto: t('taco_de_a', data(de), data(ate)),
      nota: t(dias.length === 1 ? 'taco_dias_1' : 'taco_dias_n', dias.length) + (agora - dias[dias.length - 1].fim > 7 * DIA ? ' · ' + t('taco_antigo') : '')});
  }
  return {
    titulo: t('taco_titulo'), linhas, vazio: c || dias.length ? '' : t('taco_vazio'), importar: t('taco_importar'),
    primeiro: !c && !dias.length, comoTirar: t('taco_como_tirar'),
    ajuda: {titulo: t('taco_ajuda_titulo'), textos: [t('taco_ajuda_leitor'), t('taco_ajuda_empresa'), t('taco_ajuda_depois')], botao: t('taco_importar')},
    usarJanela: {titulo: t('taco_usar_titulo'), texto: t('taco_usar_texto'), botao: t('taco_usar_botao')},
    cancelar: t('janela_cancelar'), erroFicheiro: t('taco_erro_ficheiro'),
  };
}

// TC.usarTacografo(documento, diaVisto, agora): no dia visto, onde o cartão sabe a atividade, os registos
// da app dão lugar aos do cartão (cortados, não apagados, fora disso). {dados, aviso} ou {} sem nada a usar.
TC.usarTacografo = function (documento, diaVisto, agora) {
  let doc = ler(documento), ini = diaVisto == null ? inicioDia(agora) : diaVisto;
  let fim = Math.min(somarDias(ini, 1), agora);
  let cart = tacoLinha(doc, ini, fim).filter(a => a.tipo !== 'sem_cartao');
  if (!cart.length) return '{}';
  let regs = registos(doc), novos = [];
  for (let r of regs) {
    if (!r || typeof r.inicio !== 'number') { novos.push(r); continue; }
    // o registo menos os bocados do cartão: fica com o primeiro pedaço, os outros são cópias
    let pedacos = [[r.inicio, r.fim == null ? Infinity : r.fim]];
    for (let a of cart) {
      let p2 = [];
      for (let p of pedacos) {
        if (a.fim <= p[0] || a.ini >= p[1]) { p2.push(p); continue; }
        if (p[0] < a.ini) p2.push([p[0], a.ini]);
        if (a.fim < p[1]) p2.push([a.fim, p[1]]);
      }
      pedacos = p2;
    }
    pedacos.forEach((p, k) => {
      let x = k ? Object.assign({}, r, {id: uuid()}) : r;
      x.inicio = p[0]; x.fim = p[1] === Infinity ? null : p[1];
      novos.push(x);
    });
  }
  for (let a of cart) novos.push({id: uuid(), tipo: a.tipo, inicio: a.ini, fim: a.fim, origem: 'tacografo'});
  doc.registos = novos.sort((a, b) => ((a && a.inicio) || 0) - ((b && b.inicio) || 0));
  return comDados(doc, {aviso: t('taco_usado', data(ini))});
};

Object.assign(TEXTOS.pt, {
  taco_titulo: 'Cartão de condutor', taco_vazio: 'Ainda não importou nenhum ficheiro do cartão (.ddd).',
  taco_importar: 'Importar ficheiro .ddd', taco_como_tirar: 'Como tirar o ficheiro?',
  taco_ajuda_titulo: 'Tirar o ficheiro do cartão',
  taco_ajuda_leitor: 'Com um leitor de cartões ligado ao telemóvel ou ao computador, descarregue o cartão de condutor: o ficheiro tem a extensão .ddd.',
  taco_ajuda_empresa: 'Também pode pedir à empresa o ficheiro da última descarga do seu cartão.',
  taco_ajuda_depois: 'Depois escolha o ficheiro: os dias do cartão ficam ao lado dos registos da app, para comparar.',
  taco_titular: 'Titular', taco_numero: 'Número do cartão', taco_validade: 'Válido até',
  taco_validade_guardada: 'Validade do cartão ({0}) guardada nos documentos.',
  taco_descarga: 'Última descarga do cartão', taco_descarga_nota: 'O cartão tem de ser descarregado pelo menos de 28 em 28 dias.',
  taco_descarga_ate: 'Próxima descarga até {0} (faltam {1}).', taco_descarga_hoje: 'A descarga do cartão tem de ser feita hoje.',
  taco_descarga_passou: 'Passaram os 28 dias: a descarga do cartão está em atraso há {0}.',
  taco_dados: 'Dias do cartão', taco_de_a: '{0}–{1}', taco_dias_1: '{0} dia', taco_dias_n: '{0} dias',
  taco_antigo: 'dados antigos: importe uma descarga recente',
  taco_erro_formato: 'Este ficheiro não é uma descarga de cartão de condutor (.ddd).',
  taco_erro_camiao: 'Este ficheiro é a descarga do tacógrafo do camião, não do cartão de condutor.',
  taco_erro_sem_dias: 'O ficheiro do cartão não tem dias de atividade.',
  taco_erro_ficheiro: 'Não foi possível ler o ficheiro escolhido.',
  taco_outro_titulo: 'Cartão de outro condutor',
  taco_outro_texto: 'Este cartão é de {0} (n.º {1}), não do condutor do perfil. Importar os dias na mesma?',
  taco_importar_mesmo: 'Importar na mesma', taco_importar_outro: 'Importados {0} do cartão de {1}.',
  taco_importado: 'Importados {0} do cartão.', taco_nada_novo: 'Nada de novo: todos os dias deste ficheiro já estavam importados.',
  taco_fita_app: 'App', taco_fita_cartao: 'Cartão', taco_col_cartao: 'Cartão', taco_col_app: 'App',
  taco_pausa_repouso: 'Pausa e repouso', taco_sem_cartao: 'Sem cartão no tacógrafo: {0}',
  taco_nada_marcado: 'O cartão não tem atividade marcada neste dia.',
  taco_app_vazia: 'A app não tem registos neste dia: pode usar os do cartão.',
  taco_nao_batem_1: 'Uma diferença entre o cartão e a app', taco_nao_batem_n: '{0} diferenças entre o cartão e a app',
  taco_diferenca: 'Cartão: {0} · App: {1}', taco_diferenca_nada: 'sem registo', taco_e_mais: 'e mais {0}',
  taco_batem: 'O cartão e a app batem certo', taco_usar: 'Usar o dia do cartão',
  taco_nota_dia: 'Comparado das {0} às {1}, ao minuto; diferenças de 1 min não contam.',
  taco_usar_titulo: 'Usar o dia do cartão?', taco_usar_texto: 'Os registos da app deste dia são trocados pelos do cartão, nas horas que o cartão cobre. Pode desfazer a seguir.',
  taco_usar_botao: 'Usar o cartão', taco_usado: 'Dia {0}: registos trocados pelos do cartão.',
});
// ══ fim: Tacógrafo ══

// ══ Despesas, restaurantes, leituras e viagens ══
// O documento nesta parte (linhas com id; Juntar.kt junta-as pelo id):
//  gastos       [{id, tipo: 'abastecimento'|'despesa', data: ms, valor: Number, moeda, pago_por: 'eu'|'empresa'|'pessoal',
//                 categoria (só despesa), litros_a, litros_b, litros_adblue, km (Number|null), descricao, local, pais,
//                 restaurante, parque, avaliacao, posicao {lat, lng, precisao}|null, viagem_id|null, anexos: [ficha], criado}]
//  restaurantes [{id, nome, local, pais, parque: 'sim'|'nao'|'', avaliacao: 0–5, nota, posicao|null, criado}]
//  viagens      [{id, estado: 'aberta'|'terminada', tipo (serviço de passageiros)|null, origem, destino, regresso,
//                 km_previstos, km_inicio, km_fim (Number|null), referencia, matricula_trator, matricula_reboque,
//                 mercadoria, temperatura, valor_viagem (Number|null), partida: ms, descarga: ms|null, em_equipa, adr,
//                 ida_volta, ltflow, paragens: [{id, tipo: 'carga'|'descarga'|'paragem', nome, quando: ms|null}],
//                 etapas: {origem|destino|regresso|<id da paragem>: ms feito}, lugares: {<etapa>: {texto, lat, lng}},
//                 documentos: [{id, tipo, nota, anexos: [ficha], criado}], fim: ms|null, criada}]

// viagemAtual(doc): a viagem por terminar que parte primeiro (a do cartão; as outras ficam "a seguir"), ou null.
function viagemAtual(doc) {
  let vs = (Array.isArray(doc.viagens) ? doc.viagens : []).filter(v => v && v.estado !== 'terminada');
  vs.sort((a, b) => (a.partida || 0) - (b.partida || 0));
  return vs[0] || null;
}

// textosAnexos(nota): os textos da caixa de anexos (TextosAnexos.kt), com a nota por baixo dos botões.
function textosAnexos(nota) {
  return {digitalizar: t('anexo_digitalizar'), foto: t('anexo_foto'), ficheiro: t('anexo_ficheiro'),
    nota: nota == null ? t('anexo_nota') : nota, aGuardar: t('anexo_a_guardar'), grande: t('anexo_grande'),
    falhou: t('anexo_falhou'), naoEsta: t('anexo_nao_esta'), tirar: t('anexo_tirar'),
    ler: {sem_conta: t('ler_sem_conta'), a_ler: t('ler_a_ler'), falhou: t('ler_falhou'), sem_rede: t('ler_sem_rede'),
      nada: t('ler_nada'), preenchido: t('ler_preenchido'), mantido: t('ler_mantido')}};
}

(function () {
  const MOEDAS = ['EUR', 'GBP', 'CHF', 'PLN', 'CZK', 'HUF', 'RON', 'BGN', 'DKK', 'SEK', 'NOK', 'ISK', 'RSD', 'BAM', 'MKD', 'ALL', 'MDL', 'UAH', 'TRY', 'MAD'];
  const SIMBOLO = {EUR: '€', GBP: '£'};
  const PAISES = ['PT', 'ES', 'FR', 'AD', 'MC', 'BE', 'NL', 'LU', 'DE', 'AT', 'CH', 'LI', 'IT', 'SM', 'SI', 'HR', 'BA', 'RS', 'ME',
    'MK', 'AL', 'GR', 'BG', 'RO', 'HU', 'SK', 'CZ', 'PL', 'LT', 'LV', 'EE', 'FI', 'SE', 'NO', 'DK', 'IE', 'GB', 'TR', 'UA', 'MD', 'MA'];
  const CATEGORIAS = ['alimentacao', 'portagem', 'estacionamento', 'duche', 'lavagem', 'reparacao', 'alojamento', 'multa', 'adiantamento', 'outro'];
  const PAGO = ['eu', 'empresa', 'pessoal'];
  const TEXTO_GASTO = ['litros_a', 'litros_b', 'litros_adblue', 'km', 'valor', 'descricao', 'local', 'restaurante'];
  const CAMPOS_VIAGEM = ['origem', 'destino', 'regresso', 'km_previstos', 'km_inicio', 'referencia', 'matricula_trator',
    'matricula_reboque', 'mercadoria', 'temperatura', 'valor_viagem'];
  const NUM_VIAGEM = ['km_previstos', 'km_inicio', 'valor_viagem'];
  const PASSAGEIROS = ['passageiros_regular', 'passageiros_ocasional'];
  const DOCS = ['cmr', 'guia', 'documento_de_carga', 'documento_de_descarga', 'comprovativo_de_entrega', 'ticket_termografo', 'outro'];
  const DOCS_PASSAGEIROS = ['folha_itinerario', 'outro'];

  // ── Ajudas ──
  let arr = (doc, k) => Array.isArray(doc[k]) ? doc[k] : (doc[k] = []);
  let txt = x => x == null ? '' : String(x).trim();
  // numeroDe(texto): o número escrito com vírgula ou ponto (e milhares); null se vazio, NaN se não é número.
  function numeroDe(x) {
    if (typeof x === 'number') return isFinite(x) ? x : NaN;
    let s = txt(x).replace(/[\s\u00a0€£]/g, '');
    if (!s) return null;
    let v = s.lastIndexOf(','), p = s.lastIndexOf('.');
    if (v >= 0 && p >= 0) s = v > p ? s.replace(/\./g, '').replace(',', '.') : s.replace(/,/g, '');
    else if (v >= 0) s = s.split(',').length > 2 ? s.replace(/,/g, '') : s.replace(',', '.');
    else if (s.split('.').length > 2) s = s.replace(/\./g, '');
    return /^-?\d+(\.\d+)?$/.test(s) ? parseFloat(s) : NaN;
  }
  // inteiroDe(texto): km inteiros (pontos, vírgulas e espaços são milhares); null se vazio, NaN se não é.
  function inteiroDe(x) {
    if (typeof x === 'number') return Number.isInteger(x) && x >= 0 ? x : NaN;
    let s = txt(x).replace(/[\s\u00a0.,]/g, '');
    if (!s) return null;
    return /^\d+$/.test(s) ? parseInt(s, 10) : NaN;
  }
  // paraCampo(n, casas): o número como se escreve num campo (sem milhares, vírgula da língua).
  function paraCampo(n, casas) {
    if (n == null || n === '' || isNaN(n)) return '';
    let s = casas == null ? String(Math.round(n * 100) / 100) : Number(n).toFixed(casas);
    return s.replace('.', t('_decimal'));
  }
  let fmt = n => numero(n, Number.isInteger(n) ? 0 : Math.round(n * 10) === n * 10 ? 1 : 2);
  let dinheiro = (n, moeda) => numero(n, 2) + '\u00a0' + (SIMBOLO[moeda] || moeda || 'EUR');
  function somar(somas, moeda, v) { moeda = moeda || 'EUR'; somas[moeda] = (somas[moeda] || 0) + (+v || 0); }
  // somasTexto({EUR: 10, PLN: 5}): "10,00 € + 5,00 PLN" — cada moeda fica na sua, sem conversões.
  function somasTexto(s) {
    let ks = Object.keys(s).sort((a, b) => a === 'EUR' ? -1 : b === 'EUR' ? 1 : a < b ? -1 : 1);
    return ks.length ? ks.map(k => dinheiro(Math.round(s[k] * 100) / 100, k)).join(' + ') : dinheiro(0, 'EUR');
  }
  let normalizado = s => txt(s).toLowerCase().normalize('NFD').replace(/[\u0300-\u036f]/g, '').replace(/\s+/g, ' ');
  function distancia(a, b) {   // km (haversine)
    let r = Math.PI / 180, dLa = (b.lat - a.lat) * r, dLo = (b.lng - a.lng) * r;
    let h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
    return 12742 * Math.asin(Math.min(1, Math.sqrt(h)));
  }
  let kmTexto = d => d < 1 ? Math.round(d * 1000) + ' m' : fmt(Math.round(d * 10) / 10) + ' km';
  let posicaoDe = p => p && typeof p === 'object' && typeof p.lat === 'number' && typeof p.lng === 'number'
    ? {lat: p.lat, lng: p.lng, precisao: typeof p.precisao === 'number' ? p.precisao : null} : null;
  let quandoData = ms => t('_dia_hora', dataCurta(ms), hora(ms));

  // periodoFolha(doc, agora): o período da folha em curso [ini, fim), pelo dia de fecho do perfil (31 = último dia).
  function periodoFolha(doc, agora) {
    let dia = +((doc.perfil || {}).dia_fecho) || 31;
    let fecho = (ano, mes) => new Date(ano, mes, Math.min(dia, new Date(ano, mes + 1, 0).getDate())).getTime();
    let d = new Date(agora), f = fecho(d.getFullYear(), d.getMonth());
    if (f < inicioDia(agora)) f = fecho(d.getFullYear(), d.getMonth() + 1);
    let df = new Date(f);
    return {ini: somarDias(fecho(df.getFullYear(), df.getMonth() - 1), 1), fim: somarDias(f, 1)};
  }

  // ── Gastos ──
  let gastosDe = doc => arr(doc, 'gastos').filter(g => g && g.id);
  let ehRefeicao = g => g.tipo !== 'abastecimento' && g.categoria === 'alimentacao';
  function tituloGasto(g) {
    if (g.tipo === 'abastecimento') return t(+g.litros_a || +g.litros_b || !+g.litros_adblue ? 'gasto_gasoleo' : 'gasto_adblue');
    if (ehRefeicao(g) && g.restaurante) return g.restaurante;
    return g.descricao || t('categoria_' + (CATEGORIAS.includes(g.categoria) ? g.categoria : 'outro'));
  }
  function detalheGasto(g) {
    let p = [quandoData(g.data)];
    if (g.tipo === 'abastecimento') {
      let l = (+g.litros_a || 0) + (+g.litros_b || 0);
      if (l) p.push(fmt(l) + ' L');
      if (+g.litros_adblue) p.push(t('gasto_adblue_n', fmt(+g.litros_adblue)));
    } else if (ehRefeicao(g) && g.restaurante && g.descricao) p.push(g.descricao);
    if (g.local) p.push(g.local);
    return p.join(' · ');
  }
  const PAGO_CURTO = {eu: 'gasto_do_bolso', empresa: 'gasto_da_empresa', pessoal: 'gasto_pessoal'};
  // resumo(gs): as linhas do resumo — por categoria, depois por quem pagou, e o total; cada moeda na sua soma.
  function resumo(gs) {
    let cat = {}, pago = {}, todas = {};
    for (let g of gs) {
      let k = g.tipo === 'abastecimento' ? 'abastecimento' : CATEGORIAS.includes(g.categoria) ? g.categoria : 'outro';
      let c = cat[k] || (cat[k] = {n: 0, litros: 0, adblue: 0, somas: {}});
      c.n++;
      c.litros += (+g.litros_a || 0) + (+g.litros_b || 0);
      c.adblue += +g.litros_adblue || 0;
      somar(c.somas, g.moeda, g.valor);
      let p = PAGO.includes(g.pago_por) ? g.pago_por : 'empresa';
      somar(pago[p] || (pago[p] = {}), g.moeda, g.valor);
      somar(todas, g.moeda, g.valor);
    }
    let contar = n => t(n === 1 ? 'gasto_n_1' : 'gasto_n', n);
    let linhas = ['abastecimento'].concat(CATEGORIAS).filter(k => cat[k]).map(k => {
      let c = cat[k], det = contar(c.n);
      if (k === 'abastecimento') {
        if (c.litros) det += ' · ' + fmt(c.litros) + ' L';
        if (c.adblue) det += ' · ' + t('gasto_adblue_n', fmt(c.adblue));
      }
      return {rotulo: t(k === 'abastecimento' ? 'gasto_gasoleo' : 'categoria_' + k), detalhe: det, valor: somasTexto(c.somas)};
    });
    const POR = {eu: ['gasto_a_receber', 'gasto_a_receber_nota'], empresa: ['gasto_empresa_pagou', ''], pessoal: ['gasto_pessoais', 'gasto_pessoais_nota']};
    for (let p of PAGO) if (pago[p]) linhas.push({rotulo: t(POR[p][0]), detalhe: POR[p][1] ? t(POR[p][1]) : '', valor: somasTexto(pago[p])});
    linhas.push({rotulo: t('gasto_total_pago'), detalhe: contar(gs.length), valor: somasTexto(todas)});
    return linhas;
  }
  function cartaoGastos(gs, titulo, nota) {
    gs = gs.slice().sort((a, b) => b.data - a.data);
    return {titulo, nota, vazio: t('gasto_vazio'),
      botoes: {abastecimento: t('gasto_abastecimento'), despesa: t('gasto_despesa'), refeicao: t('gasto_refeicao')},
      linhas: gs.length ? resumo(gs) : [],
      itens: gs.map(g => ({id: g.id, tipo: g.tipo === 'abastecimento' ? 'abastecimento' : 'despesa', titulo: tituloGasto(g),
        detalhe: detalheGasto(g), valor: dinheiro(+g.valor || 0, g.moeda), pago: t(PAGO_CURTO[g.pago_por] || PAGO_CURTO.empresa),
        anexos: Array.isArray(g.anexos) ? g.anexos.length : 0}))};
  }

  // ── Restaurantes ──
  let restaurantesDe = doc => arr(doc, 'restaurantes').filter(r => r && r.id);
  let refeicoesEm = (doc, r) => gastosDe(doc).filter(g => ehRefeicao(g) && normalizado(g.restaurante) === normalizado(r.nome));
  // sitioDe: a posição do restaurante, ou a da última refeição lá com posição.
  function sitioDe(doc, r) {
    let p = posicaoDe(r.posicao);
    if (p) return p;
    let rs = refeicoesEm(doc, r).filter(g => posicaoDe(g.posicao)).sort((a, b) => b.data - a.data);
    return rs.length ? posicaoDe(rs[0].posicao) : null;
  }
  function visitasTexto(doc, r, longo) {
    let rs = refeicoesEm(doc, r);
    if (!rs.length) return t('restaurantes_sem_refeicoes');
    let ult = Math.max.apply(null, rs.map(g => g.data)), s = t(rs.length === 1 ? 'restaurantes_refeicoes_1' : 'restaurantes_refeicoes_n', rs.length);
    s += ' · ' + t('restaurantes_ultima', data(ult));
    if (longo) { let so = {}; rs.forEach(g => somar(so, g.moeda, g.valor)); s += ' · ' + t('restaurantes_pagaste', somasTexto(so)); }
    return s;
  }
  function cartaoRestaurantes(doc, gsPeriodo, perto) {
    let aqui = posicaoDe(perto);
    let lista = restaurantesDe(doc).map(r => {
      let rs = refeicoesEm(doc, r), s = aqui && sitioDe(doc, r);
      return {r, ult: rs.length ? Math.max.apply(null, rs.map(g => g.data)) : -1, d: s ? distancia(aqui, s) : null};
    });
    lista.sort((a, b) => aqui ? (a.d == null ? 1e9 : a.d) - (b.d == null ? 1e9 : b.d) || (b.ult - a.ult)
      : (b.ult - a.ult) || ((b.r.criado || 0) - (a.r.criado || 0)));
    let v = {titulo: t('restaurantes_titulo'), nota: lista.length ? t(aqui ? 'restaurantes_por_distancia' : 'restaurantes_recentes') : '',
      itens: lista.map(x => {
        let r = x.r, av = Math.max(0, Math.min(5, Math.round(+r.avaliacao || 0)));
        return {id: r.id, nome: r.nome, parque: r.parque === 'sim' ? 'sim' : r.parque === 'nao' ? 'nao' : '',
          textoParque: r.parque === 'sim' ? t('restaurante_com_parque') : r.parque === 'nao' ? t('restaurante_sem_parque') : '',
          onde: [r.local, r.pais].filter(Boolean).join(', '), visitas: visitasTexto(doc, r, false),
          avaliacao: av, avaliacaoTexto: av ? t('restaurante_avaliacao_n', av) : '', distancia: x.d == null ? '' : t('restaurantes_a', kmTexto(x.d))};
      }),
      vazio: t('restaurantes_vazio'), registar: t('restaurantes_registar'), juntar: t('restaurantes_juntar'),
      semPosicao: t('restaurantes_sem_posicao'), aLocalizar: t('editar_a_localizar'), credito: ''};
    if (lista.length) v.alternar = {texto: t(aqui ? 'restaurantes_por_data' : 'restaurantes_perto'), perto: !!aqui};
    let ref = gsPeriodo.filter(ehRefeicao);
    if (ref.length) {
      let so = {};
      ref.forEach(g => somar(so, g.moeda, g.valor));
      let ks = Object.keys(so), det = t(ref.length === 1 ? 'restaurantes_refeicoes_1' : 'restaurantes_refeicoes_n', ref.length);
      if (ks.length === 1) det += ' · ' + t('restaurantes_media', dinheiro(Math.round(so[ks[0]] / ref.length * 100) / 100, ks[0]));
      v.periodo = {rotulo: t('restaurantes_no_periodo'), detalhe: det, valor: somasTexto(so)};
    }
    return v;
  }

  // TC.despesas(documento, agora, perto): o ecrã Despesas (VistaDespesas.de): os gastos da folha em curso e os restaurantes.
  TC.despesas = function (documento, agora, perto) {
    let doc = ler(documento), per = periodoFolha(doc, agora);
    let gs = gastosDe(doc).filter(g => g.data >= per.ini && g.data < per.fim);
    return JSON.stringify({desfazer: t('aviso_desfazer'),
      gastos: cartaoGastos(gs, t('gasto_titulo_folha'), t('gasto_periodo', data(per.ini), data(per.fim - 1))),
      restaurantes: cartaoRestaurantes(doc, gs, perto)});
  };

  // kmConhecido(doc, ate, semId): os maiores km do conta-quilómetros sabidos até `ate` (abastecimentos, viagens).
  function kmConhecido(doc, ate, semId) {
    let km = null, ver = (k, ms) => { if (typeof k === 'number' && ms != null && ms <= ate && (km == null || k > km)) km = k; };
    for (let g of gastosDe(doc)) if (g.id !== semId) ver(g.km, g.data);
    for (let v of arr(doc, 'viagens')) if (v) { ver(v.km_inicio, v.partida); ver(v.km_fim, v.fim); }
    return km;
  }
  let pares = (lst, pre) => lst.map(c => [c, t(pre + c)]);
  let avaliacoes = () => [['', t('restaurante_sem_avaliacao')]].concat([1, 2, 3, 4, 5].map(n => [String(n), t('avaliacao_' + n)]));
  let parques = () => [['', t('restaurante_nao_sei')], ['sim', t('restaurante_parque_sim')], ['nao', t('restaurante_parque_nao')]];

  // TC.janelaGasto(documento, id, tipo, categoria, agora): a janela de um abastecimento ou de outra despesa.
  TC.janelaGasto = function (documento, id, tipo, categoria, agora) {
    let doc = ler(documento), g = id ? gastosDe(doc).find(x => x.id === id) : null;
    if (id && !g) return 'null';
    tipo = g ? (g.tipo === 'abastecimento' ? 'abastecimento' : 'despesa') : tipo === 'abastecimento' ? 'abastecimento' : 'despesa';
    let abast = tipo === 'abastecimento', cat = g ? g.categoria || '' : abast ? '' : CATEGORIAS.includes(categoria) ? categoria : '';
    let ant = gastosDe(doc).slice().sort((a, b) => b.data - a.data), ult = ant[0], ultTipo = ant.find(x => (x.tipo === 'abastecimento') === abast);
    let valores = g ? {litros_a: paraCampo(g.litros_a), litros_b: paraCampo(g.litros_b), litros_adblue: paraCampo(g.litros_adblue),
      km: g.km == null ? '' : String(g.km), valor: paraCampo(g.valor, 2), descricao: g.descricao || '', local: g.local || '',
      restaurante: g.restaurante || '', categoria: cat, moeda: g.moeda || 'EUR', pais: g.pais || '', pago_por: g.pago_por || 'empresa',
      parque: g.parque || '', avaliacao: g.avaliacao ? String(g.avaliacao) : '', data: g.data, anexos: Array.isArray(g.anexos) ? g.anexos : []}
      : {litros_a: '', litros_b: '', litros_adblue: '', km: '', valor: '', descricao: '', local: '', restaurante: '', categoria: cat,
        moeda: ult && ult.moeda || 'EUR', pais: ult && ult.pais || '', pago_por: ultTipo && ultTipo.pago_por || 'empresa',
        parque: '', avaliacao: '', data: Math.floor(agora / MIN) * MIN, anexos: []};
    let refeicao = cat === 'alimentacao';
    let j = {titulo: t(g ? (abast ? 'gasto_abastecimento' : refeicao ? 'gasto_refeicao' : 'gasto_despesa')
        : abast ? 'gasto_novo_abastecimento' : refeicao ? 'gasto_nova_refeicao' : 'gasto_nova_despesa'),
      cancelar: t('janela_cancelar'), botao: t('janela_guardar'), apagar: t('gasto_apagar'), apagarConfirmar: t('gasto_apagar_confirmar'),
      novo: !g, tipo, abast, valores, categorias: pares(CATEGORIAS, 'categoria_'),
      pagoPor: PAGO.map(p => [p, t('gasto_pago_' + p)]), parques: parques(), avaliacoes: avaliacoes(), moedas: MOEDAS, paises: PAISES,
      restaurantes: restaurantesDe(doc).map(r => ({nome: r.nome, parque: r.parque || '', avaliacao: +r.avaliacao ? String(Math.round(+r.avaliacao)) : ''})),
      posicaoSozinha: !g && refeicao,
      kmConhecido: kmConhecido(doc, g ? g.data - 1 : agora, g ? g.id : null),
      anexos: textosAnexos(t(abast ? 'ler_nota_talao' : 'ler_nota_recibo')),
      rotulos: {fotos: t(abast ? 'gasto_talao' : 'gasto_recibo'), categoria: t('gasto_categoria'), restaurante: t('gasto_restaurante'),
        restaurante_dica: t('gasto_restaurante_dica'), restaurante_nota: t('gasto_restaurante_nota'), parque: t('restaurante_parque'),
        avaliacao: t('restaurante_avaliacao'), data: t('gasto_data'), litros_a: t('gasto_litros_a'), litros_b: t('gasto_litros_b'),
        litros_b_nota: t('gasto_litros_b_nota'), litros_adblue: t('gasto_adblue'), km: t('gasto_km'), opcional: t('nova_opcional'),
        valor: t('gasto_valor'), moeda: t('gasto_moeda'), pago_por: t('gasto_pago_com'), pago_por_nota: t('gasto_pago_com_nota'),
        descricao: t('gasto_descricao'), descricao_dica: t('gasto_descricao_dica'), local: t(abast ? 'gasto_posto' : 'gasto_onde'),
        local_dica: t(abast ? 'gasto_posto_dica' : 'gasto_onde_dica'), usarPosicao: t('editar_usar_posicao'),
        aLocalizar: t('editar_a_localizar'), pais: t('editar_pais'), escolhe: t('gasto_escolhe'), semPosicao: t('editar_sem_posicao')}};
    let va = viagemAtual(doc), vg = g && g.viagem_id ? arr(doc, 'viagens').find(v => v && v.id === g.viagem_id) : null;
    if (vg || va) j.daViagem = {texto: t('gasto_da_viagem', rotaTexto(vg || va)), marcado: g ? !!g.viagem_id : true};
    return JSON.stringify(j);
  };

  // TC.guardarGasto(documento, id, tipo, f, agora): guarda o gasto (novo se id é null), com as verificações.
  TC.guardarGasto = function (documento, id, tipo, f, agora) {
    let doc = ler(documento), lst = arr(doc, 'gastos'), g = id ? lst.find(x => x && x.id === id) : null;
    if (id && !g) return erro('gasto_erro_sumiu');
    f = f || {};
    tipo = g ? g.tipo : tipo === 'abastecimento' ? 'abastecimento' : 'despesa';
    let abast = tipo === 'abastecimento';
    let quando = typeof f.data === 'number' && f.data > 0 ? f.data : agora;
    if (quando > agora + 5 * MIN) return erro('editar_erro_futuro');
    let valor = numeroDe(f.valor);
    if (valor == null || isNaN(valor) || valor <= 0) return erro('gasto_erro_valor');
    let novo = {tipo, data: quando, valor: Math.round(valor * 100) / 100, moeda: txt(f.moeda).toUpperCase() || 'EUR',
      pago_por: PAGO.includes(f.pago_por) ? f.pago_por : 'empresa', pais: txt(f.pais).toUpperCase(), local: txt(f.local),
      descricao: txt(f.descricao), anexos: Array.isArray(f.anexos) ? f.anexos : [],
      posicao: posicaoDe(f.posicao) || (g ? posicaoDe(g.posicao) : null)};
    if (abast) {
      let ls = ['litros_a', 'litros_b', 'litros_adblue'].map(k => numeroDe(f[k]));
      if (ls.some(l => l != null && (isNaN(l) || l < 0)) || !ls.some(l => l > 0)) return erro('gasto_erro_litros');
      let km = inteiroDe(f.km);
      if (km != null && isNaN(km)) return erro('gasto_erro_km_numero');
      if (km != null) {
        // O conta-quilómetros só anda para a frente: os km ficam entre os do abastecimento anterior e os do seguinte.
        let outros = gastosDe(doc).filter(x => x !== g && typeof x.km === 'number');
        let antes = outros.filter(x => x.data <= quando).sort((a, b) => b.km - a.km)[0];
        let depois = outros.filter(x => x.data > quando).sort((a, b) => a.km - b.km)[0];
        if (antes && km < antes.km) return erro('gasto_erro_km', numero(km), numero(antes.km), data(antes.data));
        if (depois && km > depois.km) return erro('gasto_erro_km_depois', numero(km), numero(depois.km), data(depois.data));
      }
      Object.assign(novo, {categoria: '', restaurante: '', parque: '', avaliacao: 0, km,
        litros_a: ls[0], litros_b: ls[1], litros_adblue: ls[2]});
    } else {
      let cat = txt(f.categoria);
      if (!CATEGORIAS.includes(cat)) return erro('gasto_erro_categoria');
      let ref = cat === 'alimentacao';
      Object.assign(novo, {categoria: cat, restaurante: ref ? txt(f.restaurante) : '', parque: ref ? txt(f.parque) : '',
        avaliacao: ref ? Math.max(0, Math.min(5, Math.round(+f.avaliacao || 0))) : 0, km: null, litros_a: null, litros_b: null, litros_adblue: null});
    }
    let va = viagemAtual(doc);
    novo.viagem_id = f.da_viagem === true ? (g && g.viagem_id) || (va ? va.id : null) : null;
    if (novo.restaurante) {
      // Uma refeição num restaurante que não se conhece junta-o à lista; num conhecido, atualiza-lhe o parque e a avaliação.
      let rs = arr(doc, 'restaurantes'), r = rs.find(x => x && normalizado(x.nome) === normalizado(novo.restaurante));
      if (!r) rs.push({id: uuid(), nome: novo.restaurante, local: novo.local, pais: novo.pais, parque: novo.parque,
        avaliacao: novo.avaliacao, nota: '', posicao: novo.posicao, criado: agora});
      else {
        if (novo.parque) r.parque = novo.parque;
        if (novo.avaliacao) r.avaliacao = novo.avaliacao;
        if (!posicaoDe(r.posicao) && novo.posicao) r.posicao = novo.posicao;
      }
    }
    if (g) Object.assign(g, novo);
    else lst.push(Object.assign({id: uuid(), criado: agora}, novo));
    return comDados(doc);
  };

  // TC.apagarGasto(documento, id): tira o gasto; os ficheiros dele vão com o aviso (para o desfazer).
  TC.apagarGasto = function (documento, id) {
    let doc = ler(documento), lst = arr(doc, 'gastos'), i = lst.findIndex(x => x && x.id === id);
    if (i < 0) return comDados(doc, {anexos: [], aviso: ''});
    let g = lst.splice(i, 1)[0];
    return comDados(doc, {anexos: (g.anexos || []).map(a => a && a.id).filter(Boolean), aviso: t('aviso_apagado_gasto', tituloGasto(g))});
  };

  // TC.aquiPerto(documento, posicao): o restaurante conhecido onde está (a menos de 300 m, ou do dobro da precisão), ou "null".
  TC.aquiPerto = function (documento, posicao) {
    let doc = ler(documento), aqui = posicaoDe(posicao);
    if (!aqui) return 'null';
    let raio = Math.min(2, Math.max(0.3, (aqui.precisao || 0) * 2 / 1000)), melhor = null;
    for (let r of restaurantesDe(doc)) {
      let s = sitioDe(doc, r), d = s ? distancia(aqui, s) : null;
      if (d != null && d <= raio && (!melhor || d < melhor.d)) melhor = {r, d};
    }
    return melhor ? JSON.stringify({id: melhor.r.id, nome: melhor.r.nome, parque: melhor.r.parque || '',
      avaliacao: String(+melhor.r.avaliacao || ''), distancia: kmTexto(melhor.d)}) : 'null';
  };

  // TC.janelaRestaurante(documento, id, agora): a janela de um restaurante (novo se id é null).
  TC.janelaRestaurante = function (documento, id, agora) {
    let doc = ler(documento), r = id ? restaurantesDe(doc).find(x => x.id === id) : null;
    if (id && !r) return 'null';
    return JSON.stringify({titulo: t(r ? 'restaurante_titulo' : 'restaurantes_juntar'), cancelar: t('janela_cancelar'),
      botao: t('janela_guardar'), apagar: t('restaurante_apagar'), apagarConfirmar: t('gasto_apagar_confirmar'),
      apagarNota: r ? t('restaurante_apagar_nota') : '', visitas: r ? visitasTexto(doc, r, true) : '',
      valores: {nome: r ? r.nome : '', local: r && r.local || '', pais: r && r.pais || '', parque: r && r.parque || '',
        avaliacao: r && +r.avaliacao ? String(Math.round(+r.avaliacao)) : '', nota: r && r.nota || ''},
      paises: PAISES, parques: parques(), avaliacoes: avaliacoes(),
      rotulos: {escolhe: t('gasto_escolhe'), nome: t('restaurante_nome'), nome_dica: t('restaurante_nome_dica'), local: t('gasto_onde'),
        local_dica: t('gasto_onde_dica'), usarPosicao: t('editar_usar_posicao'), aLocalizar: t('editar_a_localizar'),
        semPosicao: t('editar_sem_posicao'), pais: t('editar_pais'), parque: t('restaurante_parque'),
        avaliacao: t('restaurante_avaliacao'), nota: t('restaurante_nota'), nota_dica: t('restaurante_nota_dica')}});
  };

  // TC.guardarRestaurante(documento, id, f, agora): guarda o restaurante; o nome é preciso e não se repete.
  TC.guardarRestaurante = function (documento, id, f, agora) {
    let doc = ler(documento), rs = arr(doc, 'restaurantes'), r = id ? rs.find(x => x && x.id === id) : null;
    f = f || {};
    let nome = txt(f.nome).replace(/\s+/g, ' ');
    if (!nome) return erro('restaurante_erro_nome');
    if (rs.some(x => x && x !== r && normalizado(x.nome) === normalizado(nome))) return erro('restaurante_ja_existe', nome);
    let novo = {nome, local: txt(f.local), pais: txt(f.pais).toUpperCase(), parque: ['sim', 'nao'].includes(f.parque) ? f.parque : '',
      avaliacao: Math.max(0, Math.min(5, Math.round(+f.avaliacao || 0))), nota: txt(f.nota),
      posicao: posicaoDe(f.posicao) || (r ? posicaoDe(r.posicao) : null)};
    if (r) {
      // Mudar o nome leva as refeições que lá se registaram.
      if (normalizado(r.nome) !== normalizado(nome)) for (let g of refeicoesEm(doc, r)) g.restaurante = nome;
      Object.assign(r, novo);
    } else rs.push(Object.assign({id: uuid(), criado: agora}, novo));
    return comDados(doc);
  };

  // TC.apagarRestaurante(documento, id): tira o restaurante da lista (as refeições ficam).
  TC.apagarRestaurante = function (documento, id) {
    let doc = ler(documento), rs = arr(doc, 'restaurantes'), i = rs.findIndex(x => x && x.id === id);
    if (i < 0) return comDados(doc, {aviso: ''});
    let r = rs.splice(i, 1)[0];
    return comDados(doc, {aviso: t('aviso_apagado_restaurante', r.nome)});
  };

  // ── Leituras: TC.campos ──
  // Cada leitura (a resposta de /api/ler-foto de uma foto, pela ordem das fotos) traz campos soltos com os nomes
  // dos campos do formulário (ou sinónimos). Por campo vale a primeira foto que o traz; as linhas de talões juntam-se.
  const SINONIMOS = {valor: ['valor', 'total', 'montante'], litros_a: ['litros_a', 'litros', 'gasoleo'],
    litros_b: ['litros_b', 'litros_frio'], litros_adblue: ['litros_adblue', 'adblue'], km: ['km', 'odometro', 'quilometros'],
    local: ['local', 'posto', 'estabelecimento'], loja: ['loja', 'estabelecimento'], restaurante: ['restaurante'],
    descricao: ['descricao'], moeda: ['moeda'], pais: ['pais'], categoria: ['categoria'], pago_por: ['pago_por'],
    casa: ['casa'], titulo: ['titulo', 'assunto'], tipo: ['tipo_documento', 'tipo'], validade: ['validade', 'data_validade'],
    codigo95: ['codigo95'], data: ['data', 'data_hora']};
  const MOEDA_SIMBOLO = {'€': 'EUR', '£': 'GBP', 'ZŁ': 'PLN', 'KČ': 'CZK', 'FT': 'HUF', 'LEI': 'RON', 'FR': 'CHF'};
  // lerData(texto, hora, base): "aaaa-mm-ddThh:mm" local; sem hora, a de base ("aaaa-mm-ddThh:mm"); null se não é data.
  function lerData(s, h, base) {
    s = txt(s);
    let m = /^(\d{4})-(\d{1,2})-(\d{1,2})(?:[T ](\d{1,2}):(\d{2}))?/.exec(s) || null, a, me, d, hh = null, mi = null;
    if (m) { a = +m[1]; me = +m[2]; d = +m[3]; if (m[4] != null) { hh = +m[4]; mi = +m[5]; } }
    else {
      m = /^(\d{1,2})[\/.\-](\d{1,2})[\/.\-](\d{2,4})(?:[ T,]+(\d{1,2}):(\d{2}))?/.exec(s);
      if (!m) return null;
      d = +m[1]; me = +m[2]; a = +m[3] < 100 ? 2000 + +m[3] : +m[3];
      if (m[4] != null) { hh = +m[4]; mi = +m[5]; }
    }
    let mh = /^(\d{1,2})[:h](\d{2})/.exec(txt(h));
    if (hh == null && mh) { hh = +mh[1]; mi = +mh[2]; }
    let mb = /T(\d{2}):(\d{2})/.exec(txt(base));
    if (hh == null && mb) { hh = +mb[1]; mi = +mb[2]; }
    let dt = new Date(a, me - 1, d, hh || 0, mi || 0);
    if (dt.getMonth() !== me - 1 || dt.getDate() !== d || hh > 23 || mi > 59) return null;
    return {ms: dt.getTime(), texto: a + '-' + p2(me) + '-' + p2(d) + 'T' + p2(hh || 0) + ':' + p2(mi || 0), dia: a + '-' + p2(me) + '-' + p2(d)};
  }
  TC.campos = function (tipo, leituras, ctx) {
    ctx = ctx || {};
    let ls = (Array.isArray(leituras) ? leituras : []).filter(l => l && typeof l === 'object' && !Array.isArray(l));
    let agora = typeof ctx.agora === 'number' ? ctx.agora : Date.now(), out = {};
    let primeiro = (k, ok) => {
      for (let l of ls) for (let s of SINONIMOS[k] || [k]) {
        let v = l[s];
        if (v == null || v === '' || typeof v === 'object') continue;
        v = ok ? ok(v, l) : v;
        if (v != null && v !== '' && !(typeof v === 'number' && isNaN(v))) return v;
      }
      return null;
    };
    let por = (k, v) => { if (v != null && v !== '') out[k] = v; };
    let quantia = v => { let n = numeroDe(v); return n != null && n > 0 ? paraCampo(n, 2) : null; };
    let litros = v => { let n = numeroDe(v); return n != null && n > 0 ? paraCampo(n) : null; };
    let moeda = v => { let s = txt(v).toUpperCase(); s = MOEDA_SIMBOLO[s] || s; return MOEDAS.includes(s) ? s : null; };
    let pais = v => { let s = txt(v).toUpperCase(); return /^[A-Z]{2}$/.test(s) ? s : null; };
    let kmOk = v => {
      let n = inteiroDe(v), k = typeof ctx.kmConhecido === 'number' ? ctx.kmConhecido : null;
      return n == null || isNaN(n) || (k != null && (n < k || n > k + 20000)) ? null : n;
    };
    let quandoLido = (futuro) => primeiro('data', (v, l) => {
      let d = lerData(v, l.hora, ctx.dataAtual);
      return d && (futuro || d.ms <= agora + DIA) ? d : null;
    });
    if (tipo === 'abastecimento' || tipo === 'despesa') {
      let d = quandoLido(false);
      if (d) out.data = d.texto;
      por('valor', primeiro('valor', quantia));
      por('moeda', primeiro('moeda', moeda));
      por('pais', primeiro('pais', pais));
      por('local', primeiro('local', txt));
      por('pago_por', primeiro('pago_por', v => PAGO.includes(v) ? v : null));
      if (tipo === 'abastecimento') {
        ['litros_a', 'litros_b', 'litros_adblue'].forEach(k => por(k, primeiro(k, litros)));
        let km = primeiro('km', kmOk);
        if (km != null) out.km = String(km);
      } else {
        por('descricao', primeiro('descricao', txt));
        por('restaurante', primeiro('restaurante', txt));
        por('categoria', primeiro('categoria', v => CATEGORIAS.includes(v) ? v : null) || (out.restaurante ? 'alimentacao' : null));
      }
    } else if (tipo === 'km') {
      let km = primeiro('km', kmOk);
      if (km != null) out.km = km;
    } else if (tipo === 'compra') {
      let linhas = [];
      for (let l of ls) if (Array.isArray(l.linhas)) for (let x of l.linhas) {
        let n = x && numeroDe(x.valor);
        if (x && txt(x.nome) && n != null && !isNaN(n)) linhas.push({nome: txt(x.nome), valor: Math.round(n * 100) / 100, casa: x.casa === true});
      }
      if (linhas.length) out.linhas = linhas;
      let d = quandoLido(false);
      if (d) out.data = d.texto;
      por('valor', primeiro('valor', quantia));
      por('casa', primeiro('casa', quantia));
      por('moeda', primeiro('moeda', moeda));
      por('loja', primeiro('loja', txt));
    } else if (tipo === 'validade') {
      let v = primeiro('validade', v => lerData(v)), c = primeiro('codigo95', v => lerData(v));
      if (v) out.validade = v.dia;
      if (c) out.codigo95 = c.dia;
    } else if (tipo === 'arquivo') {
      let d = quandoLido(false);
      if (d) out.data = d.dia;
      por('titulo', primeiro('titulo', txt));
      por('tipo', primeiro('tipo', txt));
    }
    return JSON.stringify(out);
  };

  // ── Viagens ──
  let viagensDe = doc => arr(doc, 'viagens').filter(v => v && v.id);
  let ehPassageiros = (doc, v) => PASSAGEIROS.includes(v && v.tipo) || (!(v && v.tipo) && servicoEm(doc, v && v.partida || 0) != null);
  function rotaTexto(v) {
    return [v.origem].concat((v.paragens || []).map(p => p && p.nome), [v.destino]).filter(x => txt(x)).join(' → ');
  }
  // etapas(v): o percurso pela ordem: a partida, as paragens, o destino e o regresso (se houver).
  function etapas(doc, v) {
    let pass = ehPassageiros(doc, v), out = [{chave: 'origem', nome: txt(v.origem), quando: v.partida, rotulo: t('viagem_partida')}];
    for (let p of (v.paragens || [])) if (p && p.id) out.push({chave: p.id, nome: txt(p.nome), quando: p.quando, rotulo: t('viagem_cliente_' + (p.tipo || 'descarga'))});
    out.push({chave: 'destino', nome: txt(v.destino), quando: v.descarga, rotulo: t(pass ? 'viagem_fim_servico' : 'viagem_descarga')});
    if (txt(v.regresso)) out.push({chave: 'regresso', nome: txt(v.regresso), quando: null, rotulo: t('viagem_regresso')});
    let feitas = v.etapas && typeof v.etapas === 'object' ? v.etapas : {};
    out.forEach(e => { e.feita = typeof feitas[e.chave] === 'number' ? feitas[e.chave] : null; });
    return out;
  }
  function tiposDoc(doc, v, mais) {
    let ts = (ehPassageiros(doc, v) ? DOCS_PASSAGEIROS : DOCS).slice();
    if (mais && !ts.includes(mais)) ts.unshift(mais);
    return ts;
  }
  let folhaDe = v => (v.documentos || []).find(d => d && d.tipo === 'folha_itinerario');
  let ocasional = (doc, v) => v.tipo === 'passageiros_ocasional' || (!v.tipo && servicoEm(doc, v.partida || 0) === 'passageiros_ocasional');
  function conduzido(doc, v, agora) {
    let fim = v.fim || agora, s = 0;
    for (let a of linhaTempo(registos(doc).filter(r => r && (r.fim == null || r.fim > v.partida)), agora)) {
      if (a.tipo === 'conducao') s += Math.max(0, Math.min(a.fim, fim) - Math.max(a.ini, v.partida));
    }
    return s;
  }
  function linhasViagem(doc, v, agora) {
    let pass = ehPassageiros(doc, v), l = [], add = (k, valor, det) => { if (txt(valor)) l.push({rotulo: t(k), detalhe: det || '', valor: String(valor)}); };
    add('viagem_partida', quando(v.partida, agora), txt(v.origem));
    if (v.descarga != null) add(pass ? 'viagem_fim_servico' : 'viagem_descarga', quando(v.descarga, agora), txt(v.destino));
    if (v.partida <= agora) add('viagem_conduzido', dur(conduzido(doc, v, agora)), v.km_previstos != null ? t('viagem_km_previstos', numero(v.km_previstos)) : '');
    else if (v.km_previstos != null) add('nova_km', numero(v.km_previstos) + ' km');
    if (v.km_inicio != null) add('nova_km_inicio', numero(v.km_inicio) + ' km');
    add('viagem_matricula', [v.matricula_trator, v.matricula_reboque].map(txt).filter(Boolean).join(' · '));
    if (!pass) add('viagem_mercadoria', txt(v.mercadoria) + (v.adr ? (txt(v.mercadoria) ? ' · ' : '') + t('viagem_adr') : ''), txt(v.temperatura));
    add('viagem_referencia', txt(v.referencia));
    if (v.valor_viagem != null) add('viagem_valor', dinheiro(v.valor_viagem, 'EUR'));
    return l;
  }

  // TC.viagem(documento, agora): o ecrã Viagem (VistaViagem.de): a viagem em curso, as seguintes, os seus gastos e as Folhas 56.
  TC.viagem = function (documento, agora) {
    let doc = ler(documento), v = viagemAtual(doc);
    let cartao = {titulo: t('viagem_titulo'), emCurso: v && v.partida <= agora ? t('viagem_em_curso') : '', sem: t('viagem_sem'), nova: t('viagem_nova')};
    let r = {desfazer: t('aviso_desfazer'), cartao};
    if (v) {
      let pass = ehPassageiros(doc, v), es = etapas(doc, v), prox = es.find(e => !e.feita), lugares = v.lugares || {};
      let docs = (v.documentos || []).filter(d => d && d.id);
      let doct = {titulo: t('viagem_documentos'), juntar: t('viagem_juntar_documento'),
        vazio: t(!pass ? 'viagem_documentos_vazio' : ocasional(doc, v) ? 'viagem_documentos_vazio_passageiros' : 'viagem_documentos_vazio_regular'),
        itens: docs.map(d => ({id: d.id, titulo: t('docv_' + (DOCS.concat(DOCS_PASSAGEIROS).includes(d.tipo) ? d.tipo : 'outro')),
          nota: txt(d.nota), anexos: Array.isArray(d.anexos) ? d.anexos.length : 0}))};
      // Serviço ocasional de passageiros: a folha de itinerário vai a bordo (Reg. (CE) 1073/2009, art. 12.º).
      if (ocasional(doc, v) && !folhaDe(v)) doct.folha = {texto: t('viagem_sem_folha_aviso'), fonte: t('fonte_1073_art12'), grave: v.partida <= agora};
      cartao.viagem = {rota: rotaTexto(v), linhas: linhasViagem(doc, v, agora),
        depoisDescarga: v.descarga != null && agora > v.descarga ? t(pass ? 'viagem_depois_fim_servico' : 'viagem_depois_descarga', quando(v.descarga, agora)) : '',
        clientes: {titulo: t(pass ? 'viagem_clientes_passageiros' : 'viagem_clientes'),
          itens: es.filter(e => e.nome && e.chave !== 'regresso').map(e => {
            let g = lugares[e.chave], ok = g && typeof g.lat === 'number' && (g.texto == null || normalizado(g.texto) === normalizado(e.nome));
            return {titulo: e.nome, sub: e.rotulo + (e.quando != null ? ' · ' + quando(e.quando, agora) : ''), procura: e.nome,
              lat: ok ? g.lat : null, lng: ok ? g.lng : null};
          })},
        documentos: doct, editar: t('viagem_editar'), terminar: t('viagem_terminar'),
        percurso: es.map(e => ({chave: e.chave, nome: e.nome || e.rotulo,
          texto: e.feita ? t('viagem_feito_as', quando(e.feita, agora)) : e.rotulo + (e.quando != null ? ' · ' + quando(e.quando, agora) : ''),
          feita: !!e.feita, marcar: e === prox})),
        feito: t('viagem_marcar_feito'), feitoAviso: t('viagem_feito_aviso')};
      let seguintes = viagensDe(doc).filter(x => x !== v && x.estado !== 'terminada').sort((a, b) => a.partida - b.partida);
      if (seguintes.length) cartao.viagem.aSeguir = {titulo: t('viagem_a_seguir'), nota: t('viagem_a_seguir_nota'),
        itens: seguintes.map(x => ({rota: rotaTexto(x), sub: t('viagem_parte', quando(x.partida, agora))}))};
      r.gastos = cartaoGastos(gastosDe(doc).filter(g => g.viagem_id === v.id), t('gasto_titulo_viagem'), rotaTexto(v));
    }
    let oc = viagensDe(doc).filter(x => ocasional(doc, x)).sort((a, b) => b.partida - a.partida).slice(0, 6);
    if (oc.length) r.folhas56 = {titulo: t('viagem_folhas_56'), nota: t('viagem_folhas_56_nota'), itens: oc.map(x => {
      let f = folhaDe(x);
      return {viagemId: x.id, docId: f ? f.id : null, titulo: rotaTexto(x),
        sub: data(x.partida) + (f ? '' : ' · ' + t('viagem_sem_folha')), anexos: f && Array.isArray(f.anexos) ? f.anexos.length : 0, semFolha: !f};
    })};
    return JSON.stringify(r);
  };

  // TC.janelaViagem(documento, editar, agora): a janela de uma viagem nova ou da viagem em curso (VistaJanelaViagem.de).
  TC.janelaViagem = function (documento, editar, agora) {
    let doc = ler(documento), v = editar ? viagemAtual(doc) : null, perfil = doc.perfil || {};
    if (editar && !v) return 'null';
    let ult = viagensDe(doc).sort((a, b) => b.partida - a.partida)[0];
    let valores = {};
    CAMPOS_VIAGEM.forEach(k => { valores[k] = v ? (v[k] == null ? '' : NUM_VIAGEM.includes(k) ? paraCampo(v[k]) : String(v[k])) : ''; });
    if (v) Object.assign(valores, {partida: v.partida, descarga: v.descarga == null ? null : v.descarga, em_equipa: v.em_equipa === true,
      adr: v.adr === true, ida_volta: v.ida_volta === true, ltflow: v.ltflow === true,
      paragens: (v.paragens || []).filter(p => p && p.id).map(p => ({id: p.id, tipo: p.tipo || 'descarga', nome: txt(p.nome), quando: p.quando == null ? null : p.quando}))});
    else {
      let km = kmConhecido(doc, agora, null);
      Object.assign(valores, {km_inicio: km == null ? '' : String(km), matricula_trator: ult && ult.matricula_trator || '',
        matricula_reboque: ult && ult.matricula_reboque || '', partida: Math.floor(agora / MIN) * MIN, descarga: null,
        em_equipa: perfil.em_dupla === true, adr: false, ida_volta: false, ltflow: false, paragens: []});
    }
    let rot = {origem: 'nova_origem', destino: 'nova_destino', regresso: 'nova_regresso', km_previstos: 'nova_km', km_inicio: 'nova_km_inicio',
      referencia: 'viagem_referencia', matricula_trator: 'viagem_matricula_trator', matricula_reboque: 'viagem_matricula_reboque',
      mercadoria: 'viagem_mercadoria', temperatura: 'viagem_temperatura', valor_viagem: 'viagem_valor', tipo: 'viagem_tipo',
      partida: 'nova_partida', descarga: 'nova_descarga', mais_paragens: 'nova_mais_paragens', mais_paragens_nota: 'nova_mais_paragens_nota',
      paragem_tipo: 'nova_paragem_tipo', paragem_onde: 'nova_paragem_onde', paragem_quando: 'nova_paragem_quando',
      paragem_tirar: 'nova_paragem_tirar', ordem: 'nova_ordem', juntar_carga: 'nova_juntar_carga', juntar_descarga: 'nova_juntar_descarga',
      juntar_paragem: 'nova_juntar_paragem', carga: 'viagem_cliente_carga', paragem: 'viagem_cliente_paragem',
      em_equipa: 'nova_em_dupla', adr: 'viagem_adr', ida_volta: 'nova_ida_volta', anexos: 'viagem_anexos', nota: 'nova_regresso_nota'};
    let rotulos = {};
    Object.keys(rot).forEach(k => { if (rot[k]) rotulos[k] = t(rot[k]); });
    let j = {novo: !v, titulo: t(v ? 'viagem_editar' : 'nova_titulo'), botao: t(v ? 'janela_guardar' : 'nova_criar'),
      cancelar: t('janela_cancelar'), rotulos, valores, anexos: textosAnexos(t('viagem_anexos_nota')),
      combinado: perfil.modelo_pagamento === 'ordenado_viagens'};
    let tp = PASSAGEIROS.includes(perfil.tipo_transporte) ? perfil.tipo_transporte : null;
    if (tp) {
      // Passageiros: o tipo de serviço escolhe-se na viagem; sem carga nem mercadoria, e o fim do serviço em vez da descarga.
      let pas = {passageiros: true, esconder: ['mercadoria', 'temperatura', 'matricula_reboque', 'adr', 'ltflow'],
        rotulos: {origem: t('nova_origem_passageiros'), destino: t('nova_destino_passageiros'), descarga: t('viagem_fim_servico'),
          mais_paragens: t('nova_mais_paragens_passageiros'), matricula_trator: t('viagem_matricula')},
        notaDescarga: t('nova_fim_servico_nota')};
      j.tipo = {valor: v && PASSAGEIROS.includes(v.tipo) ? v.tipo : tp, perfil: tp, topo: true,
        opcoes: PASSAGEIROS.map(x => ({valor: x, texto: t('transporte_' + x)})),
        porTipo: {passageiros_regular: Object.assign({}, pas), passageiros_ocasional: Object.assign({}, pas, {idaVolta: true})}};
    }
    return JSON.stringify(j);
  };

  // TC.guardarViagem(documento, editar, campos, ordem): cria ou muda a viagem em curso; as paragens ficam pela ordem dada.
  TC.guardarViagem = function (documento, editar, campos, ordem) {
    let doc = ler(documento), lst = arr(doc, 'viagens'), v = editar ? viagemAtual(doc) : null, c = campos || {};
    if (editar && !v) return erro('viagem_erro_sem');
    if (!txt(c.origem)) return erro('nova_erro_origem');
    if (!txt(c.destino)) return erro('nova_erro_destino');
    let partida = typeof c.partida === 'number' ? c.partida : null;
    if (!partida) return erro('nova_erro_partida');
    let descarga = typeof c.descarga === 'number' ? c.descarga : null;
    if (descarga != null && descarga < partida) return erro('nova_erro_descarga');
    let nums = {};
    for (let k of NUM_VIAGEM) {
      let n = k === 'valor_viagem' ? numeroDe(c[k]) : inteiroDe(c[k]);
      if (n != null && (isNaN(n) || n < 0)) return erro('nova_erro_numero', t(k === 'valor_viagem' ? 'viagem_valor' : k === 'km_inicio' ? 'nova_km_inicio' : 'nova_km'));
      nums[k] = n;
    }
    let antigas = {}, paragens = [], antes = null;
    (v && v.paragens || []).forEach(p => { if (p && p.id) antigas[p.id] = p; });
    let lista = Array.isArray(ordem) ? ordem : [];
    for (let i = 0; i < lista.length; i++) {
      let p = lista[i] || {}, nome = txt(p.nome), q = typeof p.quando === 'number' ? p.quando : null;
      if (!nome) return erro('nova_erro_paragem', i + 1);
      // As horas das paragens seguem a ordem delas, entre a partida e a descarga.
      if (q != null && q < partida) return erro('nova_erro_paragem_partida', i + 1);
      if (q != null && antes && q < antes.q) return erro('nova_erro_paragem_ordem', i + 1, antes.i + 1);
      if (q != null && descarga != null && q > descarga) return erro('nova_erro_paragem_descarga', i + 1);
      if (q != null) antes = {q, i};
      let id = p.id && antigas[p.id] ? p.id : uuid();
      paragens.push(Object.assign({}, antigas[id] || {}, {id, tipo: ['carga', 'descarga', 'paragem'].includes(p.tipo) ? p.tipo : 'descarga', nome, quando: q}));
    }
    let tipo = PASSAGEIROS.includes(c.tipo) ? c.tipo : null;
    let novo = v || {id: uuid(), estado: 'aberta', criada: Date.now(), etapas: {}, documentos: [], km_fim: null, fim: null};
    CAMPOS_VIAGEM.forEach(k => { novo[k] = NUM_VIAGEM.includes(k) ? nums[k] : txt(c[k]); });
    Object.assign(novo, {partida, descarga, em_equipa: c.em_equipa === true, adr: c.adr === true, ida_volta: c.ida_volta === true,
      ltflow: c.ltflow === true, tipo, paragens});
    let et = novo.etapas && typeof novo.etapas === 'object' ? novo.etapas : (novo.etapas = {});
    Object.keys(et).forEach(k => { if (!['origem', 'destino', 'regresso'].includes(k) && !paragens.some(p => p.id === k)) delete et[k]; });
    // Os ficheiros juntos na janela ficam nos documentos da viagem.
    let anexos = Array.isArray(c.anexos) ? c.anexos.filter(a => a && a.id) : [];
    if (!Array.isArray(novo.documentos)) novo.documentos = [];
    if (anexos.length) novo.documentos.push({id: uuid(), tipo: 'outro', nota: '', anexos, criado: Date.now()});
    // O serviço de passageiros desta viagem passa a ser o serviço em curso a partir da partida (TC.servico).
    if (tipo && servicoEm(doc, partida) !== tipo) arr(doc, 'servicos').push({id: uuid(), desde: partida, tipo});
    if (!v) lst.push(novo);
    return comDados(doc);
  };

  // TC.marcarEtapa(documento, chave, agora): marca a etapa da viagem em curso como feita (agora null desmarca).
  // {dados: null} quando nada muda.
  TC.marcarEtapa = function (documento, chave, agora) {
    let doc = ler(documento), v = viagemAtual(doc);
    if (!v || !etapas(doc, v).some(e => e.chave === chave)) return JSON.stringify({dados: null});
    let et = v.etapas && typeof v.etapas === 'object' ? v.etapas : (v.etapas = {});
    if (agora == null) { if (et[chave] == null) return JSON.stringify({dados: null}); delete et[chave]; }
    else { if (et[chave] != null) return JSON.stringify({dados: null}); et[chave] = agora; }
    return comDados(doc);
  };

  // TC.terminarJanela(documento): os textos da janela de terminar a viagem em curso.
  TC.terminarJanela = function (documento) {
    let doc = ler(documento), v = viagemAtual(doc);
    if (!v) return 'null';
    return JSON.stringify({titulo: t('terminar_titulo'), rota: rotaTexto(v), km_fim: t('terminar_km_fim'),
      opcional: v.km_inicio != null ? t('terminar_km_nota', numero(v.km_inicio)) : t('nova_opcional'),
      botao: t('terminar_botao'), cancelar: t('janela_cancelar')});
  };

  // TC.terminarViagem(documento, kmFim, agora): termina a viagem em curso; os km finais (opcionais) não ficam abaixo dos do início.
  TC.terminarViagem = function (documento, kmFim, agora) {
    let doc = ler(documento), v = viagemAtual(doc);
    if (!v) return erro('viagem_erro_sem');
    let km = inteiroDe(kmFim);
    if (km != null && isNaN(km)) return erro('terminar_km_erro_numero');
    if (km != null && v.km_inicio != null && km < v.km_inicio) return erro('terminar_km_erro', numero(v.km_inicio));
    Object.assign(v, {estado: 'terminada', fim: agora, km_fim: km});
    return comDados(doc);
  };

  // TC.docViagem(documento, id, viagemId, tipoNovo): a janela de um documento da viagem (a em curso se viagemId é null).
  TC.docViagem = function (documento, id, viagemId, tipoNovo) {
    let doc = ler(documento), v = viagemId ? viagensDe(doc).find(x => x.id === viagemId) : viagemAtual(doc);
    if (!v) return 'null';
    let d = id ? (v.documentos || []).find(x => x && x.id === id) : null;
    if (id && !d) return 'null';
    let tipos = tiposDoc(doc, v, d ? d.tipo : tipoNovo);
    return JSON.stringify({novo: !d, titulo: t(d ? 'docv_titulo' : 'viagem_juntar_documento'), rota: rotaTexto(v),
      botao: t('janela_guardar'), cancelar: t('janela_cancelar'), apagar: t('docv_apagar'), apagarConfirmar: t('gasto_apagar_confirmar'),
      rotulos: {tipo: t('docv_tipo'), anexos: t('docv_ficheiros'), nota: t('docv_nota')},
      tipos: tipos.map(x => ({valor: x, texto: t('docv_' + x)})),
      valores: {tipo: d ? d.tipo : tipos[0], nota: d ? d.nota || '' : '', anexos: d && Array.isArray(d.anexos) ? d.anexos : []},
      anexos: textosAnexos(t('ler_nota_documento')), viagemId: v.id});
  };

  // TC.guardarDocViagem(documento, id, d, viagemId): guarda o documento na viagem; precisa de um ficheiro ou de uma nota.
  TC.guardarDocViagem = function (documento, id, d, viagemId) {
    let doc = ler(documento), v = viagemId ? viagensDe(doc).find(x => x.id === viagemId) : viagemAtual(doc);
    if (!v) return erro('viagem_erro_sem');
    d = d || {};
    let anexos = Array.isArray(d.anexos) ? d.anexos.filter(a => a && a.id) : [], nota = txt(d.nota);
    if (!anexos.length && !nota) return erro('docv_erro_vazio');
    let tipo = DOCS.concat(DOCS_PASSAGEIROS).includes(d.tipo) ? d.tipo : 'outro';
    let ds = Array.isArray(v.documentos) ? v.documentos : (v.documentos = []), x = id ? ds.find(y => y && y.id === id) : null;
    if (id && !x) return erro('docv_erro_sumiu');
    if (x) Object.assign(x, {tipo, nota, anexos});
    else ds.push({id: uuid(), tipo, nota, anexos, criado: Date.now()});
    return comDados(doc);
  };

  // TC.apagarDocViagem(documento, id, viagemId): tira o documento; os ficheiros vão com o aviso (para o desfazer).
  TC.apagarDocViagem = function (documento, id, viagemId) {
    let doc = ler(documento), v = viagemId ? viagensDe(doc).find(x => x.id === viagemId) : viagemAtual(doc);
    let ds = v && Array.isArray(v.documentos) ? v.documentos : [], i = ds.findIndex(x => x && x.id === id);
    if (i < 0) return comDados(doc, {anexos: [], aviso: ''});
    let d = ds.splice(i, 1)[0];
    return comDados(doc, {anexos: (d.anexos || []).map(a => a && a.id).filter(Boolean), aviso: t('aviso_apagado_documento', t('docv_' + d.tipo))});
  };

  // ── Textos ──
  Object.assign(TEXTOS.pt, {
    gasto_titulo_folha: 'Gastos desta folha', gasto_titulo_viagem: 'Gastos da viagem', gasto_periodo: '{0} a {1}',
    gasto_vazio: 'Ainda sem gastos neste período.', gasto_abastecimento: 'Abastecimento', gasto_despesa: 'Despesa', gasto_refeicao: 'Refeição',
    gasto_novo_abastecimento: 'Novo abastecimento', gasto_nova_despesa: 'Nova despesa', gasto_nova_refeicao: 'Nova refeição',
    gasto_gasoleo: 'Gasóleo', gasto_adblue: 'AdBlue (litros)', gasto_adblue_n: '{0} L de AdBlue', gasto_n_1: '1 gasto', gasto_n: '{0} gastos',
    gasto_a_receber: 'A receber da empresa', gasto_a_receber_nota: 'Pagos do seu bolso: a empresa devolve.',
    gasto_empresa_pagou: 'Pagos pela empresa', gasto_pessoais: 'Pessoais', gasto_pessoais_nota: 'Gastos seus, que ninguém devolve.',
    gasto_total_pago: 'Total pago', gasto_do_bolso: 'do seu bolso', gasto_da_empresa: 'pela empresa', gasto_pessoal: 'pessoal',
    gasto_pago_eu: 'Eu (a empresa devolve)', gasto_pago_empresa: 'A empresa (cartão ou conta)', gasto_pago_pessoal: 'Eu (gasto pessoal)',
    gasto_talao: 'Talão', gasto_recibo: 'Recibo ou fatura', gasto_categoria: 'Categoria', gasto_restaurante: 'Restaurante',
    gasto_restaurante_dica: 'Nome do restaurante', gasto_restaurante_nota: 'Fica na lista dos restaurantes, com o parque e a avaliação.',
    gasto_data: 'Data e hora', gasto_litros_a: 'Gasóleo (litros)', gasto_litros_b: 'Gasóleo do frio (litros)',
    gasto_litros_b_nota: 'O depósito do grupo de frio, se encheu à parte.', gasto_km: 'Km no conta-quilómetros',
    gasto_valor: 'Valor pago', gasto_moeda: 'Moeda', gasto_pago_com: 'Quem pagou', gasto_pago_com_nota: 'Conta para o que a empresa lhe deve.',
    gasto_descricao: 'Descrição', gasto_descricao_dica: 'Ex.: portagem da A1', gasto_onde: 'Onde', gasto_onde_dica: 'Localidade ou sítio',
    gasto_posto: 'Posto', gasto_posto_dica: 'Posto de abastecimento', gasto_escolhe: 'Escolha…',
    gasto_da_viagem: 'Gasto desta viagem ({0})', gasto_apagar: 'Apagar', gasto_apagar_confirmar: 'Toque outra vez para apagar',
    gasto_erro_valor: 'Indique o valor pago.', gasto_erro_litros: 'Indique os litros abastecidos.',
    gasto_erro_categoria: 'Escolha a categoria.', gasto_erro_km_numero: 'Os km são um número inteiro.',
    gasto_erro_km: 'Os km ({0}) não podem ficar abaixo dos de um abastecimento anterior ({1} km, {2}).',
    gasto_erro_km_depois: 'Os km ({0}) não podem passar dos de um abastecimento posterior ({1} km, {2}).',
    gasto_erro_sumiu: 'Este gasto já não existe.',
    categoria_alimentacao: 'Alimentação', categoria_portagem: 'Portagem', categoria_estacionamento: 'Estacionamento',
    categoria_duche: 'Duche', categoria_lavagem: 'Lavagem', categoria_reparacao: 'Reparação', categoria_alojamento: 'Alojamento',
    categoria_multa: 'Multa', categoria_adiantamento: 'Adiantamento', categoria_outro: 'Outro',
    restaurantes_titulo: 'Restaurantes', restaurantes_recentes: 'os últimos primeiro', restaurantes_por_distancia: 'os mais perto primeiro',
    restaurantes_perto: 'Perto de mim', restaurantes_por_data: 'Por data', restaurantes_a: 'a {0}',
    restaurantes_vazio: 'Ainda sem restaurantes. Registe uma refeição ou junte um restaurante.',
    restaurantes_registar: 'Registar refeição', restaurantes_juntar: 'Juntar restaurante',
    restaurantes_sem_posicao: 'Sem posição: ligue a localização.', restaurantes_refeicoes_1: '1 refeição', restaurantes_refeicoes_n: '{0} refeições',
    restaurantes_sem_refeicoes: 'Sem refeições registadas', restaurantes_ultima: 'última a {0}', restaurantes_pagaste: 'pagou {0}',
    restaurantes_no_periodo: 'Refeições nesta folha', restaurantes_media: 'média {0}',
    restaurante_titulo: 'Restaurante', restaurante_nome: 'Nome', restaurante_nome_dica: 'Nome do restaurante',
    restaurante_parque: 'Parque para camiões', restaurante_parque_sim: 'Tem parque para camiões', restaurante_parque_nao: 'Sem parque para camiões',
    restaurante_nao_sei: 'Não sei', restaurante_com_parque: 'Com parque para camiões', restaurante_sem_parque: 'Sem parque para camiões',
    restaurante_avaliacao: 'Avaliação', restaurante_avaliacao_n: '{0} de 5 estrelas', restaurante_sem_avaliacao: 'Sem avaliação',
    restaurante_nota: 'Nota', restaurante_nota_dica: 'Ex.: prato do dia bom, fecha ao domingo', restaurante_apagar: 'Apagar restaurante',
    restaurante_apagar_nota: 'As refeições registadas lá ficam nos gastos.', restaurante_erro_nome: 'Indique o nome do restaurante.',
    restaurante_ja_existe: 'Já há um restaurante chamado «{0}».',
    ler_sem_conta: 'Entre na conta para ler as fotos.', ler_a_ler: 'A ler a foto…', ler_falhou: 'Não foi possível ler a foto.',
    ler_sem_rede: 'Sem rede: a foto fica, lê-se depois.', ler_nada: 'Não se leu nada da foto.', ler_preenchido: 'Preenchido com o que se leu: confira.',
    ler_mantido: 'Leu-se a foto; os campos que já escreveu ficam.', ler_nota_talao: 'Tire uma foto ao talão: os litros, o valor e a data preenchem-se.',
    ler_nota_recibo: 'Tire uma foto ao recibo: o valor e a data preenchem-se.', ler_nota_documento: 'Fotos ou ficheiros deste documento.',
    ler_nota_ordem: 'Com várias fotos, cada campo vem da primeira que o traz.',
    viagem_titulo: 'Viagem', viagem_em_curso: 'Em curso', viagem_sem: 'Sem viagem em curso.', viagem_nova: 'Nova viagem',
    viagem_editar: 'Editar viagem', viagem_terminar: 'Terminar viagem', viagem_partida: 'Partida', viagem_descarga: 'Descarga',
    viagem_fim_servico: 'Fim do serviço', viagem_regresso: 'Regresso', viagem_conduzido: 'Conduzido nesta viagem',
    viagem_km_previstos: '{0} km previstos', viagem_matricula: 'Matrícula', viagem_matricula_trator: 'Matrícula do trator',
    viagem_matricula_reboque: 'Matrícula do reboque', viagem_mercadoria: 'Mercadoria', viagem_temperatura: 'Temperatura',
    viagem_referencia: 'Referência', viagem_valor: 'Valor da viagem', viagem_adr: 'ADR (mercadoria perigosa)', viagem_tipo: 'Serviço',
    viagem_depois_descarga: 'A descarga estava marcada para {0}. Se já descarregou, termine a viagem.',
    viagem_depois_fim_servico: 'O serviço acabava às {0}. Se já acabou, termine a viagem.',
    viagem_clientes: 'Cargas e descargas', viagem_clientes_passageiros: 'Paragens', viagem_cliente_carga: 'Carga',
    viagem_cliente_descarga: 'Descarga', viagem_cliente_paragem: 'Paragem',
    viagem_documentos: 'Documentos', viagem_documentos_vazio: 'Sem documentos. Junte a CMR, a guia ou o comprovativo de entrega.',
    viagem_documentos_vazio_passageiros: 'Sem documentos. Junte a folha de itinerário.', viagem_documentos_vazio_regular: 'Sem documentos.',
    viagem_juntar_documento: 'Juntar documento', viagem_sem_folha: 'sem folha de itinerário',
    viagem_sem_folha_aviso: 'Serviço ocasional sem folha de itinerário: tem de ir a bordo.',
    viagem_folhas_56: 'Folhas de itinerário', viagem_folhas_56_nota: 'Cada serviço ocasional leva a sua folha de itinerário a bordo.',
    viagem_a_seguir: 'Viagens a seguir', viagem_a_seguir_nota: 'Passam a esta quando terminar a viagem em curso.', viagem_parte: 'parte {0}',
    viagem_marcar_feito: 'Feito', viagem_feito_aviso: 'Etapa marcada como feita', viagem_feito_as: 'feito {0}',
    viagem_anexos: 'Documentos da viagem', viagem_anexos_nota: 'Ficam nos documentos desta viagem.', viagem_erro_sem: 'Não há viagem em curso.',
    nova_titulo: 'Nova viagem', nova_criar: 'Criar viagem', nova_origem: 'Origem', nova_destino: 'Destino',
    nova_origem_passageiros: 'Início do serviço', nova_destino_passageiros: 'Destino do serviço', nova_regresso: 'Regresso (opcional)',
    nova_regresso_nota: 'Onde acaba a viagem depois da descarga.', nova_km: 'Km previstos', nova_km_inicio: 'Km no início',
    nova_partida: 'Partida', nova_descarga: 'Descarga', nova_em_dupla: 'Em equipa (dois condutores)', nova_ida_volta: 'Ida e volta',
    nova_mais_paragens: 'Paragens pelo caminho', nova_mais_paragens_passageiros: 'Paragens do serviço',
    nova_mais_paragens_nota: 'Pela ordem em que as vai fazer.', nova_paragem_tipo: 'Tipo', nova_paragem_onde: 'Onde',
    nova_paragem_quando: 'Quando', nova_paragem_tirar: 'Tirar paragem', nova_ordem: 'Subir na ordem', nova_juntar_carga: '+ Carga',
    nova_juntar_descarga: '+ Descarga', nova_juntar_paragem: '+ Paragem', nova_opcional: 'Opcional',
    nova_fim_servico_nota: 'Quando acaba o serviço.',
    nova_erro_origem: 'Indique a origem.', nova_erro_destino: 'Indique o destino.', nova_erro_partida: 'Indique a hora de partida.',
    nova_erro_descarga: 'A descarga não pode ficar antes da partida.', nova_erro_numero: '{0}: escreva um número.',
    nova_erro_paragem: 'Indique onde fica a paragem {0}.', nova_erro_paragem_partida: 'A paragem {0} fica antes da partida.',
    nova_erro_paragem_ordem: 'A paragem {0} está marcada para antes da paragem {1}: mude a ordem ou a hora.',
    nova_erro_paragem_descarga: 'A paragem {0} fica depois da descarga.',
    terminar_titulo: 'Terminar viagem', terminar_km_fim: 'Km no fim', terminar_botao: 'Terminar', terminar_km_nota: 'Opcional. No início: {0} km.',
    terminar_km_erro: 'Os km do fim não podem ficar abaixo dos do início ({0} km).', terminar_km_erro_numero: 'Os km são um número inteiro.',
    docv_titulo: 'Documento da viagem', docv_tipo: 'Tipo de documento', docv_ficheiros: 'Fotos ou ficheiros', docv_nota: 'Nota',
    docv_apagar: 'Apagar documento', docv_erro_vazio: 'Junte uma foto, um ficheiro ou uma nota.', docv_erro_sumiu: 'Este documento já não existe.',
    docv_cmr: 'CMR', docv_guia: 'Guia de transporte', docv_documento_de_carga: 'Documento de carga', docv_documento_de_descarga: 'Documento de descarga',
    docv_comprovativo_de_entrega: 'Comprovativo de entrega', docv_ticket_termografo: 'Talão do termógrafo',
    docv_folha_itinerario: 'Folha de itinerário', docv_outro: 'Outro documento',
    fonte_1073_art12: 'Reg. (CE) 1073/2009, art. 12.º',
  });
  // Textos partilhados com outras partes: só se ainda não existem.
  let comuns = {anexo_digitalizar: 'Digitalizar', anexo_foto: 'Foto', anexo_ficheiro: 'Ficheiro', anexo_nota: 'Fotos ou ficheiros (até 15 MB cada).',
    anexo_a_guardar: 'A guardar…', anexo_grande: '«{nome}» passa dos 15 MB.', anexo_falhou: 'Não foi possível guardar o ficheiro.',
    anexo_nao_esta: 'O ficheiro já não está neste telemóvel.', anexo_tirar: 'Tirar «{nome}»',
    avaliacao_1: '★ 1 — mau', avaliacao_2: '★ 2 — fraco', avaliacao_3: '★ 3 — razoável', avaliacao_4: '★ 4 — bom', avaliacao_5: '★ 5 — muito bom',
    aviso_apagado_gasto: 'Apagado: {0}', aviso_apagado_restaurante: 'Apagado: {0}', aviso_apagado_documento: 'Apagado: {0}',
    editar_usar_posicao: 'Usar a posição atual', editar_a_localizar: 'A localizar…', editar_sem_posicao: 'Sem posição: ligue a localização.',
    editar_pais: 'País', transporte_passageiros_regular: 'Linha regular', transporte_passageiros_ocasional: 'Serviço ocasional'};
  Object.keys(comuns).forEach(k => { if (TEXTOS.pt[k] == null) TEXTOS.pt[k] = comuns[k]; });
})();
// ══ fim: Despesas e viagens ══

// ══ Empresa, documentos e compras ══
// Empresa (fretes, clientes, custos fixos), documentos (validades e arquivo) e compras (lista,
// camião, idas). Numa função fechada: os ajudantes daqui não colidem com os das outras partes.
// No documento: fretes, clientes, custos, documentos, arquivo (arrays de linhas com id) e
// compras {lista, camiao, idas, habituais, feitos}.
(function () {
  const MOEDAS = ['EUR', 'GBP', 'CHF', 'PLN', 'CZK', 'HUF', 'RON', 'BGN', 'SEK', 'DKK', 'NOK'];
  const PAISES = ['PT', 'ES', 'FR', 'DE', 'IT', 'NL', 'BE', 'LU', 'AT', 'CH', 'PL', 'CZ', 'SK', 'HU', 'RO', 'BG', 'SI', 'HR',
    'DK', 'SE', 'NO', 'FI', 'IE', 'GB', 'GR', 'LT', 'LV', 'EE', 'MA', 'TR', 'UA'];

  // ── Ajudantes ──
  function lista(o, k) { if (!Array.isArray(o[k])) o[k] = []; return o[k]; }
  function achar(arr, id) { return arr.find(x => x && x.id === id) || null; }
  function tirar(arr, x) { let i = arr.indexOf(x); if (i >= 0) arr.splice(i, 1); }
  function texto(v) { return v == null ? '' : String(v).trim(); }
  function dataIso(s) { s = texto(s); return deIso(s) != null && /^\d{4}-\d{2}-\d{2}$/.test(s) ? s : ''; }
  function mesma(a, b) { return norm(a) === norm(b); }
  const ACENTOS = {á: 'a', à: 'a', â: 'a', ã: 'a', ä: 'a', é: 'e', è: 'e', ê: 'e', ë: 'e', í: 'i', ì: 'i', î: 'i', ï: 'i',
    ó: 'o', ò: 'o', ô: 'o', õ: 'o', ö: 'o', ú: 'u', ù: 'u', û: 'u', ü: 'u', ç: 'c', ñ: 'n', ł: 'l', ś: 's', ź: 'z', ż: 'z', ć: 'c', ń: 'n', ę: 'e', ą: 'a'};
  // norm(s): minúsculas, sem acentos, espaços colapsados (como o normalizar() do Kotlin).
  function norm(s) { return texto(s).toLowerCase().replace(/[^\x00-\x7f]/g, c => ACENTOS[c] || c).replace(/\s+/g, ' '); }
  // montante(s): o valor escrito ("1.234,56", "12,5", "12.50", número) ou NaN.
  function montante(v) {
    if (typeof v === 'number') return v;
    let s = texto(v).replace(/[\s\u00a0€]/g, '');
    if (!/^-?[\d.,]+$/.test(s)) return NaN;
    let v1 = s.lastIndexOf(','), p1 = s.lastIndexOf('.');
    if (v1 >= 0 && p1 >= 0) s = v1 > p1 ? s.replace(/\./g, '').replace(',', '.') : s.replace(/,/g, '');
    else if (v1 >= 0) s = /^-?\d{1,3}(,\d{3}){2,}$/.test(s) ? s.replace(/,/g, '') : s.replace(',', '.');
    else if (/^-?\d{1,3}(\.\d{3})+$/.test(s) && !/^-?\d\.\d{3}$/.test(s) || /\..*\./.test(s)) s = s.replace(/\./g, '');
    let n = Number(s);
    return isFinite(n) ? n : NaN;
  }
  function simbolo(m) { return !m || m === 'EUR' ? '€' : m; }
  function dinheiro(x, moeda) { return numero(x, 2) + '\u00a0' + simbolo(moeda); }
  // campoValor(x): o número para um campo de texto ("12,30").
  function campoValor(x) { return x.toFixed(2).replace('.', t('_decimal')); }
  // Somas por moeda, sem conversões: {EUR: 10, CHF: 5} → "10,00 € + 5,00 CHF".
  function somar(s, moeda, x) { if (isFinite(x) && x) s[moeda || 'EUR'] = (s[moeda || 'EUR'] || 0) + x; return s; }
  function somas(s, sinal) {
    let ks = Object.keys(s).filter(k => Math.abs(s[k]) >= 0.005).sort((a, b) => (b === 'EUR') - (a === 'EUR') || (a < b ? -1 : 1));
    if (!ks.length) return dinheiro(0);
    return ks.map(k => dinheiro((sinal || 1) * s[k], k)).join(' + ');
  }
  function menos(a, b) { let r = Object.assign({}, a); for (let k of Object.keys(b)) r[k] = (r[k] || 0) - b[k]; return r; }
  function plural(n, k1, kn) { return t(n === 1 ? k1 : kn, n); }
  function dias(n) { return t(n === 1 ? 'un_dia' : 'un_dias', n); }
  // diasAte(isoData, agora): dias de hoje até essa data (negativo: já passou).
  function diasAte(s, agora) { return Math.round((deIso(s) - inicioDia(agora)) / DIA); }
  function dataDe(s) { let ms = deIso(s); return ms == null ? '' : data(ms); }
  function somarMeses(ms, n) { let d = new Date(ms); return new Date(d.getFullYear(), d.getMonth() + n, d.getDate()).getTime(); }
  function somarAnos(s, n) { let d = new Date(deIso(s)); return iso(new Date(d.getFullYear() + n, d.getMonth(), d.getDate()).getTime()); }
  function nomeMes(ms) { let d = new Date(ms); return t('_mes_ano', t('_meses_longos').split('|')[d.getMonth()], d.getFullYear()); }
  function pares(codigos, prefixo) { return codigos.map(c => [c, t(prefixo + c)]); }
  function anexosDe(x) { return Array.isArray(x) ? x.filter(f => f && typeof f === 'object' && f.id) : []; }
  function idsAnexos(x) { return anexosDe(x && x.anexos).map(f => f.id); }
  function apagado(doc, aviso, anexos) { return comDados(doc, {aviso, anexos: anexos || []}); }
  function janela(titulo, extra) {
    return Object.assign({titulo, cancelar: t('janela_cancelar'), botao: t('janela_guardar'),
      apagar: t('_edc_apagar'), apagarConfirmar: t('_edc_apagar_confirmar')}, extra);
  }

  // ── Empresa ──

  const ESTADOS = ['por_faturar', 'faturado', 'pago'];
  const TIPOS_CUSTO = ['leasing', 'seguro', 'iuc', 'inspecao', 'tacografo', 'contabilista', 'seguranca_social', 'telemovel', 'outro'];
  const CAMPOS_FRETE = ['cliente', 'data', 'valor', 'moeda', 'viagem_id', 'descricao', 'estado', 'fatura_numero', 'fatura_data', 'vencimento', 'pago_em', 'nota'];
  const CAMPOS_CUSTO = ['tipo', 'descricao', 'valor', 'moeda', 'periodicidade', 'inicio', 'fim'];

  function clientePorNome(doc, nome) { return lista(doc, 'clientes').find(c => mesma(c.nome, nome)) || null; }
  function fretesDe(doc, nome) { return lista(doc, 'fretes').filter(f => mesma(f.cliente, nome)); }
  function prazoDe(c) { let n = parseInt(c && c.prazo_dias, 10); return isFinite(n) && n >= 0 ? n : -1; }
  // Um frete por cobrar está vencido quando a data de vencimento já passou.
  function vencido(f, agora) { return f.estado !== 'pago' && !!dataIso(f.vencimento) && diasAte(f.vencimento, agora) < 0; }
  // O texto do vencimento de um frete por cobrar.
  function vencimentoTexto(f, agora) {
    if (f.estado === 'por_faturar') return t('frete_por_faturar');
    if (!dataIso(f.vencimento)) return t('empresa_sem_vencimento');
    let n = diasAte(f.vencimento, agora);
    return n < 0 ? t('empresa_venceu', dias(-n)) : t('empresa_vence', dataCurta(deIso(f.vencimento)));
  }
  function freteItem(f, agora, cobrar) {
    let v = montante(f.valor), partes = [];
    if (cobrar) partes.push(vencimentoTexto(f, agora));
    else if (dataIso(f.data)) partes.push(dataCurta(deIso(f.data)));
    if (texto(f.descricao)) partes.push(texto(f.descricao));
    let estado = f.estado === 'pago' ? (dataIso(f.pago_em) ? t('empresa_pago_em', dataCurta(deIso(f.pago_em))) : t('frete_pago'))
      : f.estado === 'faturado' ? (texto(f.fatura_numero) ? t('empresa_fatura_n', texto(f.fatura_numero)) : t('frete_faturado'))
      : t('frete_por_faturar');
    return {id: f.id, titulo: texto(f.cliente) || t('empresa_sem_cliente'), detalhe: partes.join(' · '),
      valor: isFinite(v) ? dinheiro(v, f.moeda) : '', estado, vencido: vencido(f, agora)};
  }
  // A parte de um custo fixo num mês [ini, fim[: mensal inteiro; anual dividido por 12.
  function custoNoMes(c, ini, fim) {
    let v = montante(c.valor);
    if (!isFinite(v)) return 0;
    let a = deIso(c.inicio), b = deIso(c.fim);
    if ((a != null && a >= fim) || (b != null && b < ini)) return 0;
    return c.periodicidade === 'anual' ? v / 12 : v;
  }
  // As despesas do mês (TC.despesas: gastos, menos os pessoais) e as compras do camião (sem a parte de casa).
  function gastosNoMes(doc, ini, fim) {
    let s = {}, n = 0;
    for (let g of lista(doc, 'gastos')) {
      if (!g || typeof g.data !== 'number' || g.data < ini || g.data >= fim || g.pago_por === 'pessoal') continue;
      let v = montante(g.valor);
      if (isFinite(v)) { somar(s, g.moeda, v); n++; }
    }
    for (let i of lista(compras(doc), 'idas')) {
      if (!i || typeof i.data !== 'number' || i.data < ini || i.data >= fim) continue;
      let v = montante(i.valor), c = montante(i.casa);
      if (isFinite(v)) { somar(s, i.moeda, v - (isFinite(c) ? c : 0)); n++; }
    }
    return {s, n};
  }

  // TC.empresa(documento, agora, passo): o mês (passo ≤ 0 meses antes do de agora) e o que há por cobrar.
  TC.empresa = function (documento, agora, passo) {
    let doc = ler(documento), d = new Date(agora);
    passo = Math.min(0, passo | 0);
    let ini = new Date(d.getFullYear(), d.getMonth() + passo, 1).getTime();
    let fim = new Date(d.getFullYear(), d.getMonth() + passo + 1, 1).getTime();
    let fretes = lista(doc, 'fretes'), clientes = lista(doc, 'clientes'), custos = lista(doc, 'custos');

    let doMes = fretes.filter(f => { let ms = deIso(f.data); return ms != null && ms >= ini && ms < fim; })
      .sort((a, b) => (a.data < b.data) - (a.data > b.data));
    let ganho = {};
    for (let f of doMes) somar(ganho, f.moeda, montante(f.valor));
    let fixos = {}, nFixos = 0;
    for (let c of custos) { let v = custoNoMes(c, ini, fim); if (v) { somar(fixos, c.moeda, v); nFixos++; } }
    let g = gastosNoMes(doc, ini, fim);
    let mes = nomeMes(ini);
    let resultado = {
      titulo: t('empresa_resultado'), mes, atual: passo === 0,
      anterior: t('empresa_mes_anterior'), seguinte: t('empresa_mes_seguinte'), mesAtual: t('empresa_mes_atual'),
      linhas: [
        {rotulo: t('empresa_fretes_do_mes'), detalhe: plural(doMes.length, 'empresa_fretes_1', 'empresa_fretes_n'), valor: somas(ganho)},
        {rotulo: t('empresa_fixos'), detalhe: plural(nFixos, 'empresa_custos_1', 'empresa_custos_n'), valor: somas(fixos, -1)},
        {rotulo: t('empresa_gastos'), detalhe: t('empresa_gastos_nota'), valor: somas(g.s, -1)},
      ],
      sobra: {rotulo: t('empresa_sobra'), valor: somas(menos(menos(ganho, fixos), g.s))},
      nota: t('empresa_nota_gestao'),
    };

    // Por cobrar: todos os fretes ainda não pagos, por cliente e por data de vencimento.
    let porCobrar = fretes.filter(f => f.estado !== 'pago' && isFinite(montante(f.valor)))
      .sort((a, b) => (dataIso(a.vencimento) || '9') < (dataIso(b.vencimento) || '9') ? -1
        : (dataIso(a.vencimento) || '9') > (dataIso(b.vencimento) || '9') ? 1 : (a.data < b.data ? -1 : 1));
    let porCliente = {}, ordem = [];
    for (let f of porCobrar) {
      let k = norm(f.cliente);
      if (!porCliente[k]) { porCliente[k] = {nome: texto(f.cliente) || t('empresa_sem_cliente'), s: {}, n: 0, vencido: false, total: 0}; ordem.push(k); }
      let c = porCliente[k];
      somar(c.s, f.moeda, montante(f.valor)); c.n++; c.total += montante(f.valor);
      if (vencido(f, agora)) c.vencido = true;
    }
    let linhasCobrar = ordem.map(k => porCliente[k]).sort((a, b) => b.total - a.total)
      .map(c => ({rotulo: c.nome, detalhe: plural(c.n, 'empresa_fretes_1', 'empresa_fretes_n'), valor: somas(c.s), vencido: c.vencido}));
    let venc = porCobrar.filter(f => vencido(f, agora));
    if (venc.length) {
      let s = {};
      for (let f of venc) somar(s, f.moeda, montante(f.valor));
      linhasCobrar.push({rotulo: plural(venc.length, 'empresa_vencidas_1', 'empresa_vencidas_n'), detalhe: '', valor: somas(s), vencido: true});
    }
    if (porCobrar.length) {
      let pf = {}, fa = {};
      for (let f of porCobrar) somar(f.estado === 'faturado' ? fa : pf, f.moeda, montante(f.valor));
      if (Object.keys(pf).length && Object.keys(fa).length) {
        linhasCobrar.push({rotulo: t('empresa_por_faturar'), detalhe: '', valor: somas(pf)});
        linhasCobrar.push({rotulo: t('empresa_faturado_por_receber'), detalhe: '', valor: somas(fa)});
      }
    }

    let hoje = iso(agora);
    return JSON.stringify({
      desfazer: t('aviso_desfazer'), resultado,
      cobrar: {titulo: t('empresa_por_cobrar'), linhas: linhasCobrar, itens: porCobrar.map(f => freteItem(f, agora, true)), vazio: t('empresa_nada_por_cobrar')},
      fretes: {titulo: t('empresa_fretes'), mes, botao: t('empresa_novo_frete'), itens: doMes.map(f => freteItem(f, agora, false)), vazio: t('empresa_fretes_vazio')},
      clientes: {titulo: t('empresa_clientes'), nota: '', botao: t('empresa_novo_cliente'), vazio: t('empresa_clientes_vazio'),
        itens: clientes.slice().sort((a, b) => norm(a.nome) < norm(b.nome) ? -1 : 1).map(c => {
          let s = {}, fs = fretesDe(doc, c.nome), p = prazoDe(c);
          for (let f of fs) if (f.estado !== 'pago') somar(s, f.moeda, montante(f.valor));
          return {id: c.id, titulo: texto(c.nome), detalhe: [texto(c.nif) && t('cliente_nif_curto', texto(c.nif)), texto(c.pais),
            plural(fs.length, 'empresa_fretes_1', 'empresa_fretes_n')].filter(x => x).join(' · '),
            valor: Object.keys(s).length ? somas(s) : '', valorNota: Object.keys(s).length ? t('empresa_por_cobrar_curto') : p >= 0 ? t('cliente_prazo_n', p) : ''};
        })},
      custos: {titulo: t('empresa_fixos'), nota: t('empresa_fixos_nota'), botao: t('empresa_novo_custo'), vazio: t('empresa_fixos_vazio'),
        itens: custos.map(c => {
          let ativo = custoNoMes(c, deIso(hoje), deIso(hoje) + 1) !== 0, v = montante(c.valor);
          let det = [texto(c.descricao), t('periodicidade_' + (c.periodicidade === 'anual' ? 'anual' : 'mensal'))];
          if (dataIso(c.fim)) det.push(t(ativo ? 'custo_ate' : 'custo_acabou', dataDe(c.fim)));
          return {id: c.id, titulo: t('custo_' + (TIPOS_CUSTO.includes(c.tipo) ? c.tipo : 'outro')), detalhe: det.filter(x => x).join(' · '),
            valor: isFinite(v) ? dinheiro(v, c.moeda) : '',
            valorNota: c.periodicidade === 'anual' && isFinite(v) ? t('custo_no_mes', dinheiro(v / 12, c.moeda)) : ''};
        })},
    });
  };

  // As viagens do documento para ligar um frete: [[id, "Origem → Destino · dd/mm"]].
  function viagensPares(doc) {
    let vs = [];
    for (let v of (Array.isArray(doc.viagens) ? doc.viagens : []).concat(doc.viagem && doc.viagem.id ? [doc.viagem] : [])) {
      if (!v || !v.id || vs.some(x => x[0] === v.id)) continue;
      let rota = [texto(v.origem), texto(v.destino)].filter(x => x).join(' → ') || texto(v.referencia) || v.id;
      vs.push([v.id, typeof v.partida === 'number' ? rota + ' · ' + dataCurta(v.partida) : rota]);
    }
    return [['', t('frete_sem_viagem')]].concat(vs.reverse());
  }

  // TC.janelaFrete(documento, id|null, agora)
  TC.janelaFrete = function (documento, id, agora) {
    let doc = ler(documento), f = id ? achar(lista(doc, 'fretes'), id) : null;
    if (id && !f) return 'null';
    let valores = {};
    for (let k of CAMPOS_FRETE) valores[k] = f ? texto(f[k]) : '';
    if (!f) Object.assign(valores, {data: iso(agora), moeda: 'EUR', estado: 'por_faturar'});
    valores.anexos = f ? anexosDe(f.anexos) : [];
    let r = {};
    for (let k of ['cliente', 'cliente_nota', 'data', 'valor', 'moeda', 'viagem_id', 'descricao', 'descricao_dica', 'estado', 'fatura_numero',
      'fatura_data', 'vencimento', 'vencimento_nota', 'pago_em', 'ficheiros', 'nota']) r[k] = t('frete_' + (k === 'viagem_id' ? 'viagem' : k));
    r.opcional = t('_edc_opcional');
    return JSON.stringify(janela(f ? t('frete_editar') : t('empresa_novo_frete'), {
      valores, rotulos: r, hoje: iso(agora), moedas: MOEDAS, viagens: viagensPares(doc), estados: pares(ESTADOS, 'frete_'),
      clientes: lista(doc, 'clientes').map(c => ({nome: texto(c.nome), prazo: prazoDe(c)})),
      anexos: textosAnexos(t('frete_ficheiros_nota')),
    }));
  };

  // TC.guardarFrete(documento, id|null, f, agora): valida e grava; um cliente novo entra na lista de clientes.
  TC.guardarFrete = function (documento, id, f, agora) {
    let doc = ler(documento), fretes = lista(doc, 'fretes'), x = id ? achar(fretes, id) : null;
    f = f || {};
    if (id && !x) return erro('_edc_nao_existe');
    let v = montante(f.valor);
    if (!isFinite(v) || v <= 0) return erro('_edc_erro_valor');
    let row = x || {id: uuid(), criado: agora};
    for (let k of CAMPOS_FRETE) row[k] = texto(f[k]);
    row.valor = texto(f.valor);
    for (let k of ['data', 'fatura_data', 'vencimento', 'pago_em']) row[k] = dataIso(row[k]);
    if (!row.data) row.data = iso(agora);
    if (!ESTADOS.includes(row.estado)) row.estado = 'por_faturar';
    if (!MOEDAS.includes(row.moeda)) row.moeda = 'EUR';
    if (row.estado !== 'por_faturar' && !row.fatura_data) row.fatura_data = iso(agora);
    if (row.estado === 'pago' && !row.pago_em) row.pago_em = iso(agora);
    if (row.estado !== 'pago') row.pago_em = '';
    let c = row.cliente ? clientePorNome(doc, row.cliente) : null;
    if (row.cliente && !c) lista(doc, 'clientes').push({id: uuid(), nome: row.cliente, nif: '', pais: '', prazo_dias: '', nota: ''});
    else if (c) row.cliente = texto(c.nome);
    // Sem vencimento escrito: a data da fatura mais o prazo do cliente.
    if (row.estado === 'faturado' && !row.vencimento && prazoDe(c) >= 0) row.vencimento = iso(somarDias(deIso(row.fatura_data), prazoDe(c)));
    row.anexos = anexosDe(f.anexos);
    if (!x) fretes.push(row);
    return comDados(doc);
  };

  TC.apagarFrete = function (documento, id) {
    let doc = ler(documento), fretes = lista(doc, 'fretes'), x = achar(fretes, id);
    if (!x) return erro('_edc_nao_existe');
    tirar(fretes, x);
    return apagado(doc, t('aviso_apagado_frete', texto(x.cliente) || t('empresa_sem_cliente')), idsAnexos(x));
  };

  // TC.janelaCliente(documento, id|null)
  TC.janelaCliente = function (documento, id) {
    let doc = ler(documento), c = id ? achar(lista(doc, 'clientes'), id) : null;
    if (id && !c) return 'null';
    let usados = c ? fretesDe(doc, c.nome).length : 0;
    let valores = {};
    for (let k of ['nome', 'nif', 'pais', 'prazo_dias', 'nota']) valores[k] = c ? texto(c[k]) : '';
    let r = {nome: t('cliente_nome'), nif: t('cliente_nif'), opcional: t('_edc_opcional'), pais: t('_edc_pais'), escolhe: t('_edc_escolhe'),
      prazo_dias: t('cliente_prazo'), prazo_nota: t('cliente_prazo_nota'), nota: t('frete_nota')};
    return JSON.stringify(janela(c ? t('cliente_editar') : t('empresa_novo_cliente'), {
      valores, rotulos: r, paises: PAISES, podeApagar: !!c && !usados, naoApaga: usados ? t('cliente_nao_apaga', usados) : '',
    }));
  };

  // TC.guardarCliente(documento, id|null, f, agora): o nome não se repete; mudar o nome muda-o nos fretes.
  TC.guardarCliente = function (documento, id, f, agora) {
    let doc = ler(documento), clientes = lista(doc, 'clientes'), c = id ? achar(clientes, id) : null;
    f = f || {};
    if (id && !c) return erro('_edc_nao_existe');
    let nome = texto(f.nome).replace(/\s+/g, ' ');
    if (!nome) return erro('_edc_erro_nome');
    if (clientes.some(o => o !== c && mesma(o.nome, nome))) return erro('cliente_ja_existe', nome);
    let prazo = texto(f.prazo_dias);
    if (prazo && !/^\d{1,3}$/.test(prazo)) return erro('_edc_erro_prazo');
    if (c) for (let fr of fretesDe(doc, c.nome)) fr.cliente = nome;
    let row = c || {id: uuid(), criado: agora};
    Object.assign(row, {nome, nif: texto(f.nif).toUpperCase(), pais: PAISES.includes(texto(f.pais)) ? texto(f.pais) : '',
      prazo_dias: prazo ? String(parseInt(prazo, 10)) : '', nota: texto(f.nota)});
    if (!c) clientes.push(row);
    return comDados(doc);
  };

  // TC.apagarCliente(documento, id): um cliente com fretes não se apaga.
  TC.apagarCliente = function (documento, id) {
    let doc = ler(documento), clientes = lista(doc, 'clientes'), c = achar(clientes, id);
    if (!c) return erro('_edc_nao_existe');
    let n = fretesDe(doc, c.nome).length;
    if (n) return erro('cliente_nao_apaga', n);
    tirar(clientes, c);
    return apagado(doc, t('aviso_apagado_cliente', texto(c.nome)));
  };

  // TC.janelaCusto(documento, id|null)
  TC.janelaCusto = function (documento, id) {
    let doc = ler(documento), c = id ? achar(lista(doc, 'custos'), id) : null;
    if (id && !c) return 'null';
    let valores = {};
    for (let k of CAMPOS_CUSTO) valores[k] = c ? texto(c[k]) : '';
    if (!c) Object.assign(valores, {tipo: 'outro', moeda: 'EUR', periodicidade: 'mensal'});
    let r = {opcional: t('_edc_opcional')};
    for (let k of ['tipo', 'descricao', 'descricao_dica', 'valor', 'periodicidade', 'inicio', 'fim', 'fim_nota']) r[k] = t('custo_' + k);
    r.moeda = t('frete_moeda');
    return JSON.stringify(janela(c ? t('custo_editar') : t('empresa_novo_custo'), {
      valores, rotulos: r, tipos: pares(TIPOS_CUSTO, 'custo_'), moedas: MOEDAS, periodicidades: pares(['mensal', 'anual'], 'periodicidade_'),
    }));
  };

  // TC.guardarCusto(documento, id|null, f)
  TC.guardarCusto = function (documento, id, f) {
    let doc = ler(documento), custos = lista(doc, 'custos'), c = id ? achar(custos, id) : null;
    f = f || {};
    if (id && !c) return erro('_edc_nao_existe');
    let v = montante(f.valor);
    if (!isFinite(v) || v <= 0) return erro('_edc_erro_valor');
    let inicio = dataIso(f.inicio), fim = dataIso(f.fim);
    if (inicio && fim && fim < inicio) return erro('custo_erro_datas');
    let row = c || {id: uuid()};
    Object.assign(row, {tipo: TIPOS_CUSTO.includes(texto(f.tipo)) ? texto(f.tipo) : 'outro', descricao: texto(f.descricao), valor: texto(f.valor),
      moeda: MOEDAS.includes(texto(f.moeda)) ? texto(f.moeda) : 'EUR', periodicidade: texto(f.periodicidade) === 'anual' ? 'anual' : 'mensal', inicio, fim});
    if (!c) custos.push(row);
    return comDados(doc);
  };

  TC.apagarCusto = function (documento, id) {
    let doc = ler(documento), custos = lista(doc, 'custos'), c = achar(custos, id);
    if (!c) return erro('_edc_nao_existe');
    tirar(custos, c);
    return apagado(doc, t('aviso_apagado_custo', texto(c.descricao) || t('custo_' + c.tipo)));
  };

  // ── Documentos ──

  // Os tipos de documento; os próprios do condutor são "outro_<id>".
  const TIPOS_DOC = ['carta', 'cartao_condutor', 'cam', 'exame_medico', 'adr', 'identificacao', 'passaporte', 'cartao_saude', 'seguro'];
  const SEMPRE = ['carta', 'cartao_condutor', 'cam'];   // aparecem sempre no cartão das validades
  const TIPOS_ARQUIVO = ['contrato', 'recibo_vencimento', 'outro'];
  const REVALIDAR = 183;   // dias antes do fim em que a revalidação já se pode pedir (6 meses)

  function documentos(doc) { return lista(doc, 'documentos'); }
  function docDe(doc, tipo) { return documentos(doc).find(d => d && d.tipo === tipo) || null; }
  function proprio(tipo) { return /^outro/.test(tipo || ''); }
  function nomeDoc(d) { return proprio(d.tipo) ? texto(d.nome) || t('documento_outro') : t('doc_' + d.tipo); }
  // nivelValidade(validade, agora): o estado pelo tempo que falta: caducado, urgente (≤ 30 dias),
  // a_chegar (≤ 90 dias), ok ou sem_data.
  function nivelValidade(validade, agora) {
    if (!dataIso(validade)) return 'sem_data';
    let n = diasAte(validade, agora);
    return n < 0 ? 'caducado' : n <= 30 ? 'urgente' : n <= 90 ? 'a_chegar' : 'ok';
  }
  function textoValidade(d, agora) {
    let nv = nivelValidade(d.validade, agora), n = nv === 'sem_data' ? 0 : diasAte(d.validade, agora);
    if (nv === 'sem_data') return t('validades_sem_data');
    if (nv === 'caducado') return t('validades_caducou', dias(-n));
    if (n === 0) return t('_validades_acaba_hoje');
    if ((d.tipo === 'carta' || d.tipo === 'cam') && n <= REVALIDAR) return t('validades_pode_revalidar', dias(n));
    return nv === 'ok' ? t('validades_ok', dias(n)) : t('_validades_faltam_dias', dias(n));
  }

  // TC.documentos(documento, agora): o cartão das validades e o arquivo.
  TC.documentos = function (documento, agora) {
    let doc = ler(documento), ds = documentos(doc).filter(d => d && d.tipo);
    let itens = ds.slice();
    for (let tp of SEMPRE) if (!docDe(doc, tp)) itens.push({tipo: tp, validade: ''});
    itens.sort((a, b) => {
      let x = dataIso(a.validade) || '9999', y = dataIso(b.validade) || '9999';
      return x !== y ? (x < y ? -1 : 1) : (TIPOS_DOC.indexOf(a.tipo) >>> 0) - (TIPOS_DOC.indexOf(b.tipo) >>> 0);
    });
    let atencao = itens.filter(d => ['caducado', 'urgente'].includes(nivelValidade(d.validade, agora))).length;
    let arq = lista(doc, 'arquivo').slice().sort((a, b) => (texto(b.data) || '') < (texto(a.data) || '') ? -1 : 1);
    return JSON.stringify({
      desfazer: t('aviso_desfazer'),
      validades: {titulo: t('validades_titulo'), nota: atencao ? plural(atencao, '_validades_atencao_1', '_validades_atencao_n') : '',
        juntar: t('documento_juntar'),
        itens: itens.map(d => ({tipo: d.tipo, nome: nomeDoc(d), texto: textoValidade(d, agora), estado: nivelValidade(d.validade, agora),
          data: dataDe(d.validade), fotos: anexosDe(d.anexos).length}))},
      arquivo: {titulo: t('arquivo_titulo'), nota: arq.length ? '' : t('arquivo_nota'), juntar: t('arquivo_juntar'),
        itens: arq.map(a => ({id: a.id, titulo: texto(a.titulo) || t('pessoal_' + a.tipo),
          detalhe: [t('pessoal_' + (TIPOS_ARQUIVO.includes(a.tipo) ? a.tipo : 'outro')), dataDe(a.data)].filter(x => x).join(' · '),
          anexos: anexosDe(a.anexos)}))},
    });
  };

  // TC.janelaDocumento(documento, tipo|null, agora): null = juntar um documento novo.
  TC.janelaDocumento = function (documento, tipo, agora) {
    let doc = ler(documento), novo = tipo == null, d = novo ? null : docDe(doc, tipo);
    let livres = TIPOS_DOC.filter(tp => !docDe(doc, tp));
    let tp = novo ? (livres[0] || 'outro') : tipo;
    let carta = docDe(doc, 'carta');
    let camNaCarta = tp === 'cam' && carta && dataIso(carta.codigo95);
    let r = {qual: t('documento_qual'), nome: t('documento_nome'), nomeDica: t('documento_nome_dica'), fotos: t('documento_fotos'),
      validade: t('documento_validade'), validadeNota: tp === 'cam' ? t('_documento_validade_cam') : '', codigo95: t('documento_codigo95'),
      codigo95Nota: t('documento_codigo95_nota'), nascimento: t('revalidacao_nascimento'), carta_desde: t('revalidacao_carta_desde'),
      cartaDesdeNota: t('revalidacao_carta_desde_nota'), usar: t('revalidacao_usar')};
    let naCarta = tp === 'carta' && !novo;
    return JSON.stringify({
      novo, tipo: tp, nome: d ? texto(d.nome) : '', validade: d ? dataIso(d.validade) : '',
      codigo95: naCarta ? dataIso(d && d.codigo95) : null,
      nascimento: naCarta ? dataIso(d && d.nascimento) : null,
      carta_desde: naCarta ? dataIso(d && d.carta_desde) : null,
      lida: true, textos: textosAnexos(t('documento_fotos_nota')), anexos: d ? anexosDe(d.anexos) : [],
      daCarta: camNaCarta ? anexosDe(carta.anexos) : [], lerAoAbrir: false,
      revalidacao: !novo && (tp === 'carta' || tp === 'cam'),
      titulo: novo ? t('documento_juntar') : nomeDoc(d || {tipo: tp}), cancelar: t('janela_cancelar'), botao: t('janela_guardar'),
      tipos: pares(livres, 'doc_').concat([['outro', t('documento_outro')]]),
      proprio: novo || proprio(tp),
      notaDaCarta: camNaCarta ? t('documento_cam_da_carta', dataDe(carta.codigo95)) : '',
      apagar: d ? t('_edc_apagar') : '', apagarConfirmar: t('_edc_apagar_confirmar'), rotulos: r,
    });
  };

  // TC.revalidacao(documento, tipo, {validade, nascimento, carta_desde}, agora): as linhas de ajuda da
  // revalidação da carta (grupo 2: C, CE, D, DE) e do CAM: [{texto, usar: "aaaa-mm-dd"|null}].
  TC.revalidacao = function (documento, tipo, v, agora) {
    let doc = ler(documento), out = [];
    v = v || {};
    let validade = dataIso(v.validade), nasc = dataIso(v.nascimento), desde = dataIso(v.carta_desde);
    let pedir = () => {
      if (!validade) return;
      let n = diasAte(validade, agora), de = iso(somarMeses(deIso(validade), -6));
      out.push({texto: n < 0 ? t(tipo === 'cam' ? 'revalidacao_cam_caducado' : 'revalidacao_caducada')
        : n <= REVALIDAR ? t('revalidacao_pode_ja', dataDe(validade)) : t('revalidacao_pedir', dataDe(de)), usar: null});
    };
    if (tipo === 'cam') {
      pedir();
      out.push({texto: t('revalidacao_cam_formacao'), usar: null});
      let carta = docDe(doc, 'carta'), c95 = carta && dataIso(carta.codigo95);
      if (c95 && c95 !== validade) out.push({texto: t('revalidacao_difere', dataDe(c95)), usar: c95});
      else if (!c95) out.push({texto: t('revalidacao_cam_geral'), usar: null});
      return JSON.stringify(out);
    }
    if (tipo !== 'carta') return JSON.stringify(out);
    pedir();
    if (nasc) {
      // Grupo 2: revalida de 5 em 5 anos até aos 65, depois de 2 em 2; a avaliação psicológica
      // conta a partir dos 50 anos na revalidação.
      let base = validade || iso(agora);
      let idade = Math.floor((deIso(base) - deIso(nasc)) / (365.2425 * DIA));
      out.push({texto: t(idade >= 50 ? 'revalidacao_levar_psicologica' : 'revalidacao_levar'), usar: null});
      if (validade) {
        let aos65 = somarAnos(nasc, 65), seguinte = idade >= 65 ? somarAnos(validade, 2) : somarAnos(validade, 5);
        if (idade < 65 && seguinte > aos65) seguinte = aos65;
        out.push({texto: t('revalidacao_seguinte', dataDe(seguinte)), usar: null});
      } else {
        out.push({texto: t('revalidacao_regime_idade'), usar: null});
      }
    } else out.push({texto: t('revalidacao_falta'), usar: null});
    if (desde && deIso(desde) < new Date(2013, 0, 2).getTime()) out.push({texto: t('revalidacao_regime_habilitacao'), usar: null});
    out.push({texto: t('revalidacao_fonte'), usar: null});
    return JSON.stringify(out);
  };

  // TC.guardarDocumento(documento, tipo|null, f, agora): tipo null = novo (o tipo vem em f.tipo).
  TC.guardarDocumento = function (documento, tipo, f, agora) {
    let doc = ler(documento), ds = documentos(doc);
    f = f || {};
    let tp = tipo != null ? tipo : texto(f.tipo) || 'outro';
    if (!TIPOS_DOC.includes(tp) && !proprio(tp)) return erro('_edc_nao_existe');
    let nome = texto(f.nome).slice(0, 60);
    let anexos = anexosDe(f.anexos), validade = dataIso(f.validade);
    if (proprio(tp) && !nome) return erro('documento_sem_nome');
    if (!validade && !anexos.length) return erro('documento_sem_nada');
    let d = tipo != null || !proprio(tp) ? docDe(doc, tp) : null;
    if (!d) {
      d = {id: uuid(), tipo: tp === 'outro' ? 'outro_' + uuid().slice(0, 8) : tp, criado: agora};
      ds.push(d);
    }
    d.nome = proprio(d.tipo) ? nome : t('doc_' + d.tipo);
    d.validade = validade;
    if (d.tipo === 'carta') for (let k of ['codigo95', 'nascimento', 'carta_desde']) d[k] = dataIso(f[k]);
    d.anexos = anexos;
    return comDados(doc);
  };

  TC.apagarDocumento = function (documento, tipo) {
    let doc = ler(documento), ds = documentos(doc), d = docDe(doc, tipo);
    if (!d) return erro('_edc_nao_existe');
    tirar(ds, d);
    return apagado(doc, t('aviso_apagado_documento', nomeDoc(d)), idsAnexos(d));
  };

  // TC.janelaArquivo(documento, id|null, agora)
  TC.janelaArquivo = function (documento, id, agora) {
    let doc = ler(documento), a = id ? achar(lista(doc, 'arquivo'), id) : null;
    if (id && !a) return 'null';
    return JSON.stringify(janela(a ? t('arquivo_editar') : t('arquivo_juntar'), {
      novo: !a, apagar: a ? t('_edc_apagar') : '',
      valores: {tipo: a ? a.tipo : 'outro', titulo: a ? texto(a.titulo) : '', data: a ? dataIso(a.data) : '', anexos: a ? anexosDe(a.anexos) : []},
      tipos: pares(TIPOS_ARQUIVO, 'pessoal_'), textos: textosAnexos(t('ler_nota_ficheiros')),
      rotulos: {ficheiros: t('arquivo_ficheiros'), tipo: t('arquivo_tipo'), titulo: t('arquivo_titulo_campo'), tituloDica: t('arquivo_titulo_dica'), data: t('arquivo_data')},
    }));
  };

  // TC.guardarArquivo(documento, id|null, f): um papel do arquivo tem de ter ficheiros.
  TC.guardarArquivo = function (documento, id, f) {
    let doc = ler(documento), arq = lista(doc, 'arquivo'), a = id ? achar(arq, id) : null;
    f = f || {};
    if (id && !a) return erro('_edc_nao_existe');
    let anexos = anexosDe(f.anexos);
    if (!anexos.length) return erro('arquivo_sem_ficheiros');
    let row = a || {id: uuid()};
    Object.assign(row, {tipo: TIPOS_ARQUIVO.includes(texto(f.tipo)) ? texto(f.tipo) : 'outro', titulo: texto(f.titulo).slice(0, 80),
      data: dataIso(f.data), anexos});
    if (!a) arq.push(row);
    return comDados(doc);
  };

  TC.apagarArquivo = function (documento, id) {
    let doc = ler(documento), arq = lista(doc, 'arquivo'), a = achar(arq, id);
    if (!a) return erro('_edc_nao_existe');
    tirar(arq, a);
    return apagado(doc, t('aviso_apagado_documento', texto(a.titulo) || t('pessoal_' + a.tipo)), idsAnexos(a));
  };

  // ── Compras ──

  const SECCOES = ['frescos', 'padaria', 'frio', 'mercearia', 'bebidas', 'higiene', 'cabine', 'outro'];
  // O catálogo de artigos habituais: código → secção (nome em artigo_*, embalagens em compras_embalagens_*).
  const CATALOGO = {agua: 'bebidas', leite: 'bebidas', sumos: 'bebidas', cafe: 'mercearia', pao: 'padaria', pao_forma: 'padaria',
    fruta: 'frescos', tomate: 'frescos', salada: 'frescos', ovos: 'frescos', fiambre: 'frio', queijo: 'frio', iogurtes: 'frio',
    manteiga: 'frio', chourico: 'frio', salsichas: 'frio', atum: 'mercearia', massa: 'mercearia', arroz: 'mercearia', feijao: 'mercearia',
    sopa: 'mercearia', bolachas: 'mercearia', cereais: 'mercearia', frutos_secos: 'mercearia', acucar: 'mercearia', azeite: 'mercearia',
    papel_higienico: 'higiene', gel_banho: 'higiene', pasta_dentes: 'higiene', toalhitas: 'higiene', papel_cozinha: 'cabine',
    sacos_lixo: 'cabine', detergente_loica: 'cabine', pratos_copos: 'cabine', gas_fogareiro: 'cabine'};
  const EMBALAGENS = ['agua', 'arroz', 'atum', 'cafe', 'fruta', 'gas_fogareiro', 'iogurtes', 'leite', 'massa', 'ovos', 'papel_higienico', 'sumos'];

  function compras(doc) {
    if (!doc.compras || typeof doc.compras !== 'object' || Array.isArray(doc.compras)) doc.compras = {};
    for (let k of ['lista', 'camiao', 'idas', 'habituais', 'feitos']) lista(doc.compras, k);
    return doc.compras;
  }
  function doCatalogo(nome) { let n = norm(nome); return Object.keys(CATALOGO).find(k => norm(t('artigo_' + k)) === n) || null; }
  // A secção de um artigo: a do catálogo, a que já teve, ou pelas palavras de cada secção.
  function seccaoDe(C, nome) {
    let k = doCatalogo(nome);
    if (k) return CATALOGO[k];
    let antes = C.feitos.concat(C.habituais, C.lista, C.camiao).find(a => mesma(a.nome, nome) && SECCOES.includes(a.seccao));
    if (antes) return antes.seccao;
    let n = ' ' + norm(nome) + ' ';
    for (let s of SECCOES) {
      if (s === 'outro') continue;
      if (t('compras_palavras_' + s).split('|').some(p => p && n.indexOf(' ' + norm(p)) >= 0)) return s;
    }
    return 'outro';
  }
  function maiuscula(s) { s = texto(s).replace(/\s+/g, ' '); return s.charAt(0).toUpperCase() + s.slice(1); }
  // sugestoesQtd(C, nome): as quantidades já compradas desse artigo (as mais vezes compradas primeiro,
  // no empate a mais recente), a do habitual, e as embalagens do catálogo.
  function sugestoesQtd(C, nome) {
    let conta = {}, ult = {};
    for (let a of C.feitos) {
      let q = texto(a.qtd);
      if (!q || !mesma(a.nome, nome)) continue;
      conta[q] = (conta[q] || 0) + 1;
      ult[q] = Math.max(ult[q] || 0, typeof a.quando === 'number' ? a.quando : 0);
    }
    let out = Object.keys(conta).sort((a, b) => conta[b] - conta[a] || ult[b] - ult[a]);
    let mais = C.habituais.filter(h => mesma(h.nome, nome)).map(h => texto(h.qtd));
    let k = doCatalogo(nome);
    if (k && EMBALAGENS.includes(k)) mais = mais.concat(t('compras_embalagens_' + k).split('|'));
    for (let e of mais) if (e && !out.includes(e)) out.push(e);
    return out.slice(0, 6);
  }
  function artigoVista(a) {
    return {id: a.id, nome: texto(a.nome), qtd: texto(a.qtd), noCarrinho: a.noCarrinho === true, editar: t('compras_editar', texto(a.nome))};
  }
  function grupos(artigos) {
    return SECCOES.map(s => ({titulo: t('seccao_' + s), artigos: artigos.filter(a => (SECCOES.includes(a.seccao) ? a.seccao : 'outro') === s)
      .sort((a, b) => norm(a.nome) < norm(b.nome) ? -1 : 1)})).filter(g => g.artigos.length);
  }
  function nivelCamiao(a, agora) {
    if (!dataIso(a.validade)) return '';
    let n = diasAte(a.validade, agora);
    return n < 0 ? 'passou' : n <= 3 ? 'acabar' : '';
  }
  function validadeArtigo(a, agora) {
    if (!dataIso(a.validade)) return '';
    let n = diasAte(a.validade, agora);
    return n < 0 ? t('compras_validade_passou', dataCurta(deIso(a.validade))) : n === 0 ? t('compras_validade_hoje')
      : n === 1 ? t('compras_validade_amanha') : t('compras_validade_ate', dataCurta(deIso(a.validade)));
  }

  // TC.compras(documento, agora): a lista, o camião e o gasto do mês.
  TC.compras = function (documento, agora) {
    let doc = ler(documento), C = compras(doc);
    let fora = C.lista.filter(a => a.noCarrinho !== true), dentro = C.lista.filter(a => a.noCarrinho === true);
    let listaV = {titulo: t('compras_lista'), nota: C.lista.length ? plural(C.lista.length, 'compras_artigos_1', 'compras_artigos_n') : '',
      enviar: C.lista.length ? t('compras_enviar') : '', juntar: t('compras_juntar_lista'), qtd: t('compras_qtd'),
      vazia: C.lista.length ? '' : t('compras_lista_vazia'), grupos: grupos(fora).map(g => ({titulo: g.titulo, artigos: g.artigos.map(artigoVista)})),
      terminar: dentro.length ? t('compras_terminar') : '', habitual: t('compras_habitual')};
    if (dentro.length) listaV.carrinho = {titulo: t('compras_no_carrinho'), nota: t('compras_no_carrinho_nota'), artigos: dentro.map(artigoVista)};

    let cam = C.camiao.slice().sort((a, b) => (dataIso(a.validade) || '9') < (dataIso(b.validade) || '9') ? -1
      : (dataIso(a.validade) || '9') > (dataIso(b.validade) || '9') ? 1 : norm(a.nome) < norm(b.nome) ? -1 : 1);
    let aVencer = cam.filter(a => nivelCamiao(a, agora)).length;
    let camiaoV = {titulo: t('compras_camiao'), nota: cam.length ? plural(cam.length, 'compras_artigos_1', 'compras_artigos_n') : '',
      aVencer: aVencer ? plural(aVencer, 'compras_a_vencer_1', 'compras_a_vencer_n') : '', juntar: t('compras_juntar_camiao'), qtd: t('compras_qtd'),
      vazio: t('compras_camiao_vazio'),
      artigos: cam.map(a => ({id: a.id, nome: texto(a.nome), detalhe: [texto(a.qtd), validadeArtigo(a, agora)].filter(x => x).join(' · '),
        nivel: nivelCamiao(a, agora), acabou: t('compras_acabou'), acabouRotulo: t('compras_acabou_rotulo', texto(a.nome))}))};

    // O gasto do mês, ida a ida.
    let d = new Date(agora), ini = new Date(d.getFullYear(), d.getMonth(), 1).getTime(), fim = new Date(d.getFullYear(), d.getMonth() + 1, 1).getTime();
    let idas = C.idas.filter(i => typeof i.data === 'number' && i.data >= ini && i.data < fim).sort((a, b) => b.data - a.data);
    let total = {}, casa = {};
    for (let i of idas) { somar(total, i.moeda, montante(i.valor)); let c = montante(i.casa); if (isFinite(c)) somar(casa, i.moeda, c); }
    let gastoV = {titulo: t('compras_gasto'), nota: nomeMes(ini), vazio: t('compras_gasto_vazio'), registar: t('compras_registar'),
      rodape: t('compras_gasto_nota'),
      idas: idas.map(i => {
        let c = montante(i.casa), n = Array.isArray(i.itens) ? i.itens.length : 0;
        return {id: i.id, titulo: texto(i.loja) || t('compras_ida_sem_loja'),
          detalhe: [quando(i.data, agora), n ? plural(n, 'compras_artigos_1', 'compras_artigos_n') : '',
            isFinite(c) && c > 0 ? t('compras_casa_curto', dinheiro(c, i.moeda)) : ''].filter(x => x).join(' · '),
          valor: isFinite(montante(i.valor)) ? dinheiro(montante(i.valor), i.moeda) : ''};
      })};
    if (idas.length) {
      gastoV.total = {rotulo: t('compras_total'), detalhe: plural(idas.length, 'compras_idas_1', 'compras_idas_n'), valor: somas(total)};
      if (Object.keys(casa).length) {
        gastoV.casa = {rotulo: t('compras_para_casa'), detalhe: t('compras_total_camiao', somas(menos(total, casa))), valor: somas(casa)};
      }
    }
    return JSON.stringify({desfazer: t('aviso_desfazer'), lista: listaV, camiao: camiaoV, gasto: gastoV});
  };

  // TC.juntar(documento, onde: "lista"|"camiao", nome, qtd, agora)
  TC.juntar = function (documento, onde, nome, qtd, agora) {
    let doc = ler(documento), C = compras(doc), arr = onde === 'camiao' ? C.camiao : C.lista;
    nome = maiuscula(nome);
    qtd = texto(qtd);
    if (!nome) return erro('compras_erro_nome');
    let x = arr.find(a => mesma(a.nome, nome));
    if (x) {
      if (qtd && qtd !== texto(x.qtd)) { x.qtd = qtd; return comDados(doc, {aviso: t('compras_qtd_mudou', x.nome, qtd)}); }
      return comDados(doc, {aviso: t(onde === 'camiao' ? 'compras_ja_esta' : 'compras_ja_na_lista', x.nome)});
    }
    let novo = {id: uuid(), nome, qtd, seccao: seccaoDe(C, nome), criado: agora};
    if (onde === 'camiao') novo.validade = ''; else novo.noCarrinho = false;
    arr.push(novo);
    let noCamiao = onde !== 'camiao' && C.camiao.find(a => mesma(a.nome, nome));
    return comDados(doc, noCamiao ? {aviso: t('compras_ja_no_camiao', noCamiao.nome, texto(noCamiao.qtd) || '—')} : {});
  };

  // TC.sugestoes(documento, nome): as quantidades a sugerir para o nome escrito.
  TC.sugestoes = function (documento, nome) {
    let doc = ler(documento);
    return JSON.stringify(texto(nome) ? sugestoesQtd(compras(doc), nome) : []);
  };

  // TC.carrinho(documento, id): põe ou tira do carrinho.
  TC.carrinho = function (documento, id) {
    let doc = ler(documento), a = achar(compras(doc).lista, id);
    if (!a) return 'null';
    a.noCarrinho = a.noCarrinho !== true;
    return comDados(doc);
  };

  // TC.acabou(documento, id, agora): um artigo do camião acabou: sai do camião e vai para a lista.
  TC.acabou = function (documento, id, agora) {
    let doc = ler(documento), C = compras(doc), a = achar(C.camiao, id);
    if (!a) return 'null';
    tirar(C.camiao, a);
    if (!C.lista.some(x => mesma(x.nome, a.nome))) C.lista.push({id: uuid(), nome: a.nome, qtd: texto(a.qtd), seccao: a.seccao || seccaoDe(C, a.nome), noCarrinho: false, criado: agora});
    return comDados(doc, {aviso: t('compras_acabou_aviso', a.nome)});
  };

  // TC.janelaArtigo(documento, onde, id)
  TC.janelaArtigo = function (documento, onde, id) {
    let doc = ler(documento), C = compras(doc), camiao = onde === 'camiao', a = achar(camiao ? C.camiao : C.lista, id);
    if (!a) return 'null';
    return JSON.stringify(janela(t('compras_artigo'), {
      valores: {nome: texto(a.nome), quantidade: texto(a.qtd), seccao: SECCOES.includes(a.seccao) ? a.seccao : 'outro',
        validade: dataIso(a.validade), habitual: C.habituais.some(h => mesma(h.nome, a.nome))},
      sugestoes: sugestoesQtd(C, a.nome), seccoes: pares(SECCOES, 'seccao_'), camiao,
      apagar: t(camiao ? 'compras_tirar_curto' : 'compras_tirar'),
      rotulos: {nome: t('compras_nome'), quantidade: t('compras_quantidade'), quantidadeDica: t('compras_quantidade_dica'), seccao: t('compras_seccao'),
        validade: t('compras_validade'), validadeNota: t('compras_validade_nota'), habitual: t('compras_levo_sempre')},
    }));
  };

  // TC.guardarArtigo(documento, onde, id, f): muda o artigo e a lista dos habituais.
  TC.guardarArtigo = function (documento, onde, id, f) {
    let doc = ler(documento), C = compras(doc), camiao = onde === 'camiao', arr = camiao ? C.camiao : C.lista, a = achar(arr, id);
    f = f || {};
    if (!a) return erro('_edc_nao_existe');
    let nome = maiuscula(f.nome);
    if (!nome) return erro('compras_erro_nome');
    let h = C.habituais.find(x => mesma(x.nome, a.nome) || mesma(x.nome, nome));
    Object.assign(a, {nome, qtd: texto(f.quantidade), seccao: SECCOES.includes(texto(f.seccao)) ? texto(f.seccao) : seccaoDe(C, nome)});
    if (camiao) a.validade = dataIso(f.validade);
    if (f.habitual === true) {
      if (!h) C.habituais.push(h = {id: uuid()});
      Object.assign(h, {nome, qtd: a.qtd, seccao: a.seccao});
    } else if (h) tirar(C.habituais, h);
    return comDados(doc);
  };

  TC.apagarArtigo = function (documento, onde, id) {
    let doc = ler(documento), C = compras(doc), arr = onde === 'camiao' ? C.camiao : C.lista, a = achar(arr, id);
    if (!a) return erro('_edc_nao_existe');
    tirar(arr, a);
    return comDados(doc, {aviso: t('aviso_apagado_artigo', a.nome)});
  };

  function janelaIda(C, i, agora, extra) {
    let r = {};
    for (let k of ['talao', 'linhas', 'linhas_nota', 'valor', 'moeda', 'casa', 'casa_nota', 'loja', 'loja_dica', 'data']) r[k.replace(/_(\w)/, (m, c) => c.toUpperCase())] = t('compras_' + k);
    r.valorNota = t('_compras_valor_nota');
    r.lojaNota = t('_edc_opcional');
    let ultima = C.idas.slice().sort((a, b) => b.data - a.data)[0];
    return JSON.stringify(janela(t('compras_registar'), Object.assign({
      novo: !i, moedas: MOEDAS, anexos: textosAnexos(t('ler_nota_compra')),
      lista: C.lista.map(a => texto(a.nome)),
      valores: {valor: i ? texto(i.valor) : '', casa: i ? texto(i.casa) : '', moeda: i ? i.moeda || 'EUR' : ultima && ultima.moeda || 'EUR',
        loja: i ? texto(i.loja) : '', data: i && typeof i.data === 'number' ? i.data : agora,
        linhas: i && Array.isArray(i.linhas) ? i.linhas : [], anexos: i ? anexosDe(i.anexos) : []},
      rotulos: r,
    }, extra || {})));
  }

  TC.janelaIda = function (documento, id, agora) {
    let doc = ler(documento), C = compras(doc), i = id ? achar(C.idas, id) : null;
    if (id && !i) return 'null';
    return janelaIda(C, i, agora, {titulo: i ? texto(i.loja) || t('compras_ida_sem_loja') : t('compras_registar')});
  };

  TC.janelaTerminar = function (documento, agora) {
    let doc = ler(documento), C = compras(doc), dentro = C.lista.filter(a => a.noCarrinho === true);
    if (!dentro.length) return 'null';
    return janelaIda(C, null, agora, {titulo: t('compras_terminar'), botao: t('compras_terminar_botao'),
      nota: t('compras_terminar_nota', plural(dentro.length, 'compras_artigos_1', 'compras_artigos_n')), guardarCamiao: t('compras_guardar_camiao'),
      lista: dentro.map(a => texto(a.nome))});
  };

  // A ida validada a partir do formulário (ou uma resposta {erro}).
  function idaDe(f, agora) {
    f = f || {};
    let v = montante(f.valor), c = texto(f.casa) ? montante(f.casa) : 0;
    if (!isFinite(v) || v <= 0) return {erro: erro('compras_erro_valor')};
    if (!isFinite(c) || c < 0 || c > v + 0.005) return {erro: erro('compras_erro_casa')};
    let linhas = (Array.isArray(f.linhas) ? f.linhas : []).filter(l => l && texto(l.nome))
      .map(l => ({nome: texto(l.nome), valor: isFinite(montante(l.valor)) ? montante(l.valor) : 0, casa: l.casa === true}));
    return {ida: {valor: texto(f.valor), casa: texto(f.casa), moeda: MOEDAS.includes(texto(f.moeda)) ? texto(f.moeda) : 'EUR', loja: texto(f.loja),
      data: typeof f.data === 'number' && isFinite(f.data) ? f.data : agora, linhas, anexos: anexosDe(f.anexos)}};
  }

  TC.guardarIda = function (documento, id, f) {
    let doc = ler(documento), C = compras(doc), i = id ? achar(C.idas, id) : null;
    if (id && !i) return erro('_edc_nao_existe');
    let r = idaDe(f, Date.now());
    if (r.erro) return r.erro;
    if (i) Object.assign(i, r.ida);
    else C.idas.push(Object.assign({id: uuid(), itens: []}, r.ida));
    return comDados(doc);
  };

  // TC.terminar(documento, f, agora): o que está no carrinho foi comprado: fica a ida (o talão), os
  // artigos saem da lista e, com f.camiao, entram no stock do camião.
  TC.terminar = function (documento, f, agora) {
    let doc = ler(documento), C = compras(doc), dentro = C.lista.filter(a => a.noCarrinho === true);
    if (!dentro.length) return erro('compras_nada_no_carrinho');
    let r = idaDe(f, agora);
    if (r.erro) return r.erro;
    C.idas.push(Object.assign({id: uuid(), itens: dentro.map(a => ({nome: a.nome, qtd: texto(a.qtd)}))}, r.ida));
    for (let a of dentro) {
      tirar(C.lista, a);
      C.feitos.push({nome: a.nome, qtd: texto(a.qtd), seccao: a.seccao, quando: r.ida.data});
      if (f && f.camiao === true) {
        let x = C.camiao.find(c => mesma(c.nome, a.nome));
        if (x) x.qtd = texto(a.qtd) || x.qtd;
        else C.camiao.push({id: uuid(), nome: a.nome, qtd: texto(a.qtd), seccao: a.seccao, validade: '', criado: agora});
      }
    }
    if (C.feitos.length > 300) C.feitos.splice(0, C.feitos.length - 300);
    return comDados(doc, {aviso: t('compras_terminado', dinheiro(montante(r.ida.valor), r.ida.moeda))});
  };

  TC.apagarIda = function (documento, id) {
    let doc = ler(documento), C = compras(doc), i = achar(C.idas, id);
    if (!i) return erro('_edc_nao_existe');
    tirar(C.idas, i);
    return apagado(doc, t('aviso_apagada_compra', texto(i.loja) || t('compras_ida_sem_loja')), idsAnexos(i));
  };

  // TC.casaDasLinhas(linhas, total): a parte de casa pelas linhas marcadas. Se as linhas não somam o
  // total (descontos, arredondamentos), a parte de casa segue a proporção das linhas no total.
  TC.casaDasLinhas = function (linhas, total) {
    let ls = (Array.isArray(linhas) ? linhas : []).map(l => ({v: montante(l && l.valor), casa: !!(l && l.casa === true)})).filter(l => isFinite(l.v));
    let todas = ls.reduce((s, l) => s + l.v, 0), casa = ls.filter(l => l.casa).reduce((s, l) => s + l.v, 0);
    if (!ls.some(l => l.casa)) return JSON.stringify('');
    let tot = montante(total);
    if (isFinite(tot) && tot > 0 && todas > 0 && Math.abs(todas - tot) >= 0.005) casa = tot * casa / todas;
    return JSON.stringify(campoValor(Math.round(casa * 100) / 100));
  };

  // O habitual: os artigos "levo sempre" do condutor, ou o catálogo enquanto não há nenhum.
  // k: a posição em habituais; no catálogo, 1000 + a posição no catálogo.
  function linhasHabitual(C) {
    let meus = C.habituais.length > 0;
    let fonte = meus ? C.habituais.map((h, i) => ({k: i, nome: texto(h.nome), qtd: texto(h.qtd), seccao: h.seccao}))
      : Object.keys(CATALOGO).map((c, i) => ({k: 1000 + i, nome: t('artigo_' + c), qtd: '', seccao: CATALOGO[c]}));
    for (let l of fonte) {
      let naLista = C.lista.find(a => mesma(a.nome, l.nome)), noCamiao = C.camiao.find(a => mesma(a.nome, l.nome));
      l.bloqueado = !!naLista;
      l.estado = naLista ? t('compras_ja_na_lista_curto') : noCamiao ? t('compras_no_camiao_curto', texto(noCamiao.qtd) || '✓') : '';
      l.marcado = !!naLista || (meus && !noCamiao);
    }
    return {meus, fonte};
  }

  TC.janelaHabitual = function (documento) {
    let doc = ler(documento), C = compras(doc), h = linhasHabitual(C);
    return JSON.stringify({titulo: t('compras_habitual'), cancelar: t('janela_cancelar'), botao: t('compras_juntar_escolhidos'),
      nota: t('compras_habitual_nota'), tirar: h.meus ? t('compras_tirar_curto') : '',
      seccoes: SECCOES.map(s => ({titulo: t('seccao_' + s), linhas: h.fonte.filter(l => (SECCOES.includes(l.seccao) ? l.seccao : 'outro') === s)
        .map(l => ({k: l.k, nome: l.nome, qtd: l.qtd, estado: l.estado, marcado: l.marcado, bloqueado: l.bloqueado}))})).filter(s => s.linhas.length)});
  };

  // TC.habitualJuntar(documento, ks, agora): junta à lista as linhas escolhidas do habitual.
  TC.habitualJuntar = function (documento, ks, agora) {
    let doc = ler(documento), C = compras(doc), h = linhasHabitual(C), n = 0;
    for (let k of (Array.isArray(ks) ? ks : [])) {
      let l = h.fonte.find(x => x.k === k);
      if (!l || C.lista.some(a => mesma(a.nome, l.nome))) continue;
      C.lista.push({id: uuid(), nome: l.nome, qtd: l.qtd, seccao: l.seccao || seccaoDe(C, l.nome), noCarrinho: false, criado: agora});
      n++;
    }
    return comDados(doc, {aviso: n ? plural(n, 'compras_juntados_1', 'compras_juntados') : t('compras_nada_juntado')});
  };

  TC.habitualTirar = function (documento, k) {
    let doc = ler(documento), C = compras(doc);
    if (k >= 0 && k < C.habituais.length) C.habituais.splice(k, 1);
    return comDados(doc);
  };

  // TC.textoLista(documento, agora): a lista em texto, por secções, para mandar a alguém.
  TC.textoLista = function (documento, agora) {
    let doc = ler(documento), C = compras(doc);
    let partes = grupos(C.lista.filter(a => a.noCarrinho !== true)).map(g => g.titulo + ':\n' + g.artigos.map(a => '• ' + texto(a.nome) + (texto(a.qtd) ? ' — ' + texto(a.qtd) : '')).join('\n'));
    let dentro = C.lista.filter(a => a.noCarrinho === true);
    if (dentro.length) partes.push(t('compras_no_carrinho') + ':\n' + dentro.map(a => '✓ ' + texto(a.nome)).join('\n'));
    return JSON.stringify({titulo: t('compras_lista_de', data(agora)), texto: partes.join('\n\n') || t('compras_lista_vazia')});
  };

  // ── Textos ──
  let seFaltar = o => { for (let k of Object.keys(o)) if (TEXTOS.pt[k] == null) TEXTOS.pt[k] = o[k]; };
  Object.assign(TEXTOS.pt, {
    _mes_ano: '{0} de {1}', _meses_longos: 'janeiro|fevereiro|março|abril|maio|junho|julho|agosto|setembro|outubro|novembro|dezembro',
    _edc_apagar: 'Apagar', _edc_apagar_confirmar: 'Toque de novo para apagar', _edc_opcional: 'Opcional',
    _edc_pais: 'País', _edc_escolhe: 'Escolha…', _edc_nao_existe: 'Já não existe: foi apagado entretanto.',
    _edc_erro_valor: 'Indique um valor maior que zero.', _edc_erro_nome: 'Escreva o nome.', _edc_erro_prazo: 'O prazo é um número de dias (0 a 999).',
    // Empresa
    empresa_resultado: 'Resultado do mês', empresa_mes_anterior: 'Anterior', empresa_mes_seguinte: 'Seguinte', empresa_mes_atual: 'Mês atual',
    empresa_fretes: 'Fretes', empresa_fretes_do_mes: 'Fretes do mês', empresa_fretes_1: '1 frete', empresa_fretes_n: '{0} fretes',
    empresa_custos_1: '1 custo', empresa_custos_n: '{0} custos',
    empresa_fixos: 'Custos fixos', empresa_fixos_nota: 'Os custos que se repetem: leasing, seguros, contabilista…',
    empresa_fixos_vazio: 'Sem custos fixos registados.', empresa_gastos: 'Despesas',
    empresa_gastos_nota: 'Despesas do mês e compras do camião (sem a parte de casa)',
    empresa_sobra: 'Sobra do mês', empresa_nota_gestao: 'Contas de gestão, sem IVA nem impostos. Moedas diferentes não se convertem.',
    empresa_por_cobrar: 'Por cobrar', empresa_por_cobrar_curto: 'por cobrar', empresa_faturado_por_receber: 'Faturado, por receber',
    empresa_por_faturar: 'Por faturar', empresa_vencidas_1: '1 fatura vencida', empresa_vencidas_n: '{0} faturas vencidas',
    empresa_nada_por_cobrar: 'Nada por cobrar.', empresa_vence: 'vence a {0}', empresa_venceu: 'venceu há {0}',
    empresa_sem_vencimento: 'sem vencimento', empresa_fatura_n: 'Fatura {0}', empresa_pago_em: 'pago a {0}', empresa_sem_cliente: 'Sem cliente',
    empresa_fretes_vazio: 'Sem fretes neste mês.', empresa_novo_frete: 'Novo frete', empresa_novo_cliente: 'Novo cliente',
    empresa_novo_custo: 'Novo custo fixo', empresa_clientes: 'Clientes', empresa_clientes_vazio: 'Ainda sem clientes: entram aqui ao registar um frete.',
    frete_editar: 'Frete', frete_cliente: 'Cliente', frete_cliente_nota: 'Um cliente novo fica na lista de clientes.', frete_data: 'Data do serviço',
    frete_valor: 'Valor', frete_moeda: 'Moeda', frete_viagem: 'Viagem', frete_sem_viagem: 'Sem viagem', frete_descricao: 'Descrição',
    frete_descricao_dica: 'Ex.: Porto → Madrid, 24 paletes', frete_estado: 'Estado', frete_por_faturar: 'Por faturar', frete_faturado: 'Faturado',
    frete_pago: 'Pago', frete_fatura_numero: 'N.º da fatura', frete_fatura_data: 'Data da fatura', frete_vencimento: 'Vencimento',
    frete_vencimento_nota: 'A data da fatura mais o prazo do cliente, se não escrever outra.', frete_pago_em: 'Pago em',
    frete_ficheiros: 'Fatura, CMR e outros ficheiros', frete_ficheiros_nota: 'Fotografias ou ficheiros do frete.', frete_nota: 'Nota',
    cliente_editar: 'Cliente', cliente_nome: 'Nome', cliente_nif: 'NIF', cliente_nif_curto: 'NIF {0}', cliente_prazo: 'Prazo de pagamento (dias)',
    cliente_prazo_nota: 'Conta a partir da data da fatura.', cliente_prazo_n: '{0} dias', cliente_ja_existe: 'Já existe um cliente «{0}».',
    cliente_nao_apaga: 'Não se pode apagar: tem {0} frete(s). Apague ou mude primeiro os fretes.',
    custo_editar: 'Custo fixo', custo_tipo: 'Tipo', custo_descricao: 'Descrição', custo_descricao_dica: 'Ex.: seguradora, contrato',
    custo_valor: 'Valor', custo_periodicidade: 'Repete-se', custo_inicio: 'Desde', custo_fim: 'Até', custo_fim_nota: 'Vazio enquanto continuar.',
    custo_erro_datas: 'A data do fim é anterior à do início.', custo_ate: 'até {0}', custo_acabou: 'acabou a {0}', custo_no_mes: '{0} por mês',
    custo_leasing: 'Leasing / renting', custo_seguro: 'Seguro', custo_iuc: 'IUC', custo_inspecao: 'Inspeção', custo_tacografo: 'Tacógrafo',
    custo_contabilista: 'Contabilista', custo_seguranca_social: 'Segurança Social', custo_telemovel: 'Telemóvel', custo_outro: 'Outro',
    periodicidade_mensal: 'Todos os meses', periodicidade_anual: 'Uma vez por ano',
    aviso_apagado_frete: 'Frete apagado: {0}', aviso_apagado_cliente: 'Cliente apagado: {0}', aviso_apagado_custo: 'Custo apagado: {0}',
    // Documentos
    validades_sem_data: 'Sem data: toque para juntar', validades_caducou: 'Caducou há {0}',
    validades_ok: 'Válido: faltam {0}', validades_pode_revalidar: 'Faltam {0}: já pode pedir a revalidação', _validades_faltam_dias: 'Faltam {0}',
    _validades_acaba_hoje: 'A validade acaba hoje', _validades_atencao_1: '1 a tratar', _validades_atencao_n: '{0} a tratar',
    doc_carta: 'Carta de condução', doc_cartao_condutor: 'Cartão de condutor', doc_cam: 'CAM (CQC)', doc_exame_medico: 'Exame médico',
    doc_adr: 'Certificado ADR', doc_identificacao: 'Cartão de cidadão', doc_passaporte: 'Passaporte', doc_cartao_saude: 'Cartão Europeu de Seguro de Doença',
    doc_seguro: 'Seguro', documento_outro: 'Outro documento', documento_juntar: 'Juntar documento', documento_qual: 'Documento',
    documento_nome: 'Nome', documento_nome_dica: 'Ex.: cartão da empresa', documento_fotos: 'Fotografias',
    documento_fotos_nota: 'A fotografia da frente basta para ler a validade.', documento_validade: 'Válido até',
    _documento_validade_cam: 'No cartão de qualificação ou no código 95 da carta.',
    documento_codigo95: 'Código 95 (CAM na carta)', documento_codigo95_nota: 'A data que aparece junto ao código 95.',
    documento_cam_da_carta: 'O CAM está na carta (código 95): válido até {0}.',
    documento_sem_nome: 'Escreva o nome do documento.', documento_sem_nada: 'Indique a validade ou junte uma fotografia.',
    revalidacao_nascimento: 'Data de nascimento', revalidacao_carta_desde: 'Carta desde', revalidacao_carta_desde_nota: 'A data da primeira carta (as regras mudaram em 2013).',
    revalidacao_usar: 'Usar esta data', revalidacao_caducada: 'A carta caducou: trate já da revalidação (atestado médico e pedido no IMT).',
    revalidacao_pode_ja: 'Já pode pedir a revalidação: vale até {0}.', revalidacao_pedir: 'A revalidação pode pedir-se a partir de {0}.',
    revalidacao_levar: 'Leve o atestado médico (grupo 2).', revalidacao_levar_psicologica: 'Leve o atestado médico e a avaliação psicológica (grupo 2, a partir dos 50 anos).',
    revalidacao_seguinte: 'Depois desta, a seguinte será até {0} (5 em 5 anos até aos 65, depois de 2 em 2).',
    revalidacao_regime_idade: 'Grupo 2 (C, CE, D): revalida de 5 em 5 anos até aos 65 e depois de 2 em 2.',
    revalidacao_regime_habilitacao: 'Carta anterior a 2 de janeiro de 2013: confirme no IMT as datas do regime antigo.',
    revalidacao_falta: 'Indique a data de nascimento para ver as próximas revalidações.',
    revalidacao_fonte: 'Regulamento da Habilitação Legal para Conduzir (DL 138/2012).',
    revalidacao_cam_caducado: 'O CAM caducou: sem a formação contínua não pode conduzir profissionalmente.',
    revalidacao_cam_formacao: 'A renovação do CAM pede 35 h de formação contínua, feitas antes do fim da validade.',
    revalidacao_cam_geral: 'O CAM vale 5 anos; a validade está no cartão ou no código 95 da carta.',
    revalidacao_difere: 'Na carta, o código 95 vai até {0}.',
    arquivo_titulo: 'Arquivo', arquivo_nota: 'Contratos, recibos e outros papéis, sempre à mão.', arquivo_juntar: 'Juntar ao arquivo',
    arquivo_editar: 'Arquivo', arquivo_ficheiros: 'Ficheiros', arquivo_tipo: 'Tipo', arquivo_titulo_campo: 'Título',
    arquivo_titulo_dica: 'Ex.: recibo de março', arquivo_data: 'Data', arquivo_sem_ficheiros: 'Junte pelo menos um ficheiro.',
    pessoal_contrato: 'Contrato', pessoal_recibo_vencimento: 'Recibo de vencimento', pessoal_outro: 'Outro',
    // Compras
    compras_lista: 'Lista de compras', compras_lista_de: 'Lista de compras · {0}', compras_artigos_1: '1 artigo', compras_artigos_n: '{0} artigos',
    compras_enviar: 'Enviar a lista', compras_juntar_lista: 'Juntar à lista', compras_juntar_camiao: 'Juntar ao camião', compras_qtd: 'Qtd.',
    compras_lista_vazia: 'A lista está vazia.', compras_no_carrinho: 'No carrinho', compras_no_carrinho_nota: 'Toque para tirar do carrinho.',
    compras_terminar: 'Terminar as compras', compras_terminar_botao: 'Terminar', compras_habitual: 'O habitual',
    compras_terminar_nota: '{0} no carrinho. Junte o talão: o valor vai para o gasto do mês.', compras_guardar_camiao: 'Guardar no camião o que comprei',
    compras_editar: 'Editar {0}', compras_camiao: 'No camião', compras_camiao_vazio: 'Nada guardado no camião.',
    compras_a_vencer_1: '1 artigo com a validade a acabar', compras_a_vencer_n: '{0} artigos com a validade a acabar',
    compras_acabou: 'Acabou', compras_acabou_rotulo: '{0} acabou', compras_acabou_aviso: '{0} acabou: voltou para a lista.',
    compras_validade_passou: 'passou a validade ({0})', compras_validade_hoje: 'a validade acaba hoje', compras_validade_amanha: 'a validade acaba amanhã',
    compras_validade_ate: 'válido até {0}',
    compras_gasto: 'Gasto em compras', compras_gasto_nota: 'A parte de casa não conta como despesa do camião.', compras_gasto_vazio: 'Sem compras registadas este mês.',
    compras_registar: 'Registar uma ida às compras', compras_total: 'Total', compras_idas_1: '1 ida', compras_idas_n: '{0} idas',
    compras_para_casa: 'Para casa', compras_total_camiao: 'camião: {0}', compras_casa_curto: 'casa {0}', compras_ida_sem_loja: 'Compras',
    compras_qtd_mudou: '{0}: quantidade mudada para {1}.', compras_ja_na_lista: '{0} já está na lista.', compras_ja_esta: '{0} já está no camião.',
    compras_ja_no_camiao: '{0}: ainda há no camião ({1}).', compras_ja_na_lista_curto: 'na lista', compras_no_camiao_curto: 'no camião: {0}',
    compras_erro_nome: 'Escreva o nome do artigo.', compras_erro_valor: 'Indique o valor do talão.', compras_erro_casa: 'A parte de casa não pode passar do valor.',
    compras_nada_no_carrinho: 'Não há nada no carrinho.', compras_terminado: 'Compras registadas: {0}.',
    compras_artigo: 'Artigo', compras_nome: 'Nome', compras_quantidade: 'Quantidade', compras_quantidade_dica: 'Ex.: 2, 1 kg, 6 × 1,5 L',
    compras_seccao: 'Secção', compras_validade: 'Validade', compras_validade_nota: 'Para avisar antes de passar.', compras_levo_sempre: 'Levo sempre (habitual)',
    compras_tirar: 'Tirar da lista', compras_tirar_curto: 'Tirar', compras_talao: 'Talão', compras_linhas: 'Linhas do talão',
    compras_linhas_nota: 'Marque o que é para casa: a parte de casa faz-se sozinha.', compras_valor: 'Valor total', _compras_valor_nota: 'O total do talão.',
    compras_moeda: 'Moeda', compras_casa: 'Parte de casa', compras_casa_nota: 'O que não é para o camião (opcional).', compras_loja: 'Loja',
    compras_loja_dica: 'Ex.: Continente, Lidl', compras_data: 'Data', aviso_apagado_artigo: '{0} tirado', aviso_apagada_compra: 'Compra apagada: {0}',
    compras_habitual_nota: 'Escolha o que juntar à lista. Os artigos marcados "levo sempre" aparecem aqui.', compras_juntar_escolhidos: 'Juntar à lista',
    compras_juntados: '{0} artigos juntados à lista.', compras_juntados_1: '1 artigo juntado à lista.', compras_nada_juntado: 'Nada de novo a juntar.',
    seccao_frescos: 'Frescos', seccao_padaria: 'Padaria', seccao_frio: 'Frio', seccao_mercearia: 'Mercearia', seccao_bebidas: 'Bebidas',
    seccao_higiene: 'Higiene', seccao_cabine: 'Cabine', seccao_outro: 'Outros',
    compras_palavras_frescos: 'fruta|maçã|maças|banana|laranja|pera|tomate|alface|salada|cebola|batata|cenoura|pepino|ovos|legumes',
    compras_palavras_padaria: 'pão|pao|broa|bolo|croissant|tosta|baguete',
    compras_palavras_frio: 'fiambre|queijo|iogurte|manteiga|chouriço|salsicha|presunto|fiambre|natas|carne|frango|peixe|gelado',
    compras_palavras_mercearia: 'arroz|massa|atum|feijão|grão|açúcar|azeite|óleo|sal|café|chá|bolacha|cereais|sopa|conserva|frutos secos|chocolate',
    compras_palavras_bebidas: 'água|agua|leite|sumo|cerveja|refrigerante|cola|vinho|bebida',
    compras_palavras_higiene: 'champô|gel|sabonete|pasta|escova|desodorizante|papel higiénico|toalhitas|lâminas|lenços',
    compras_palavras_cabine: 'detergente|esponja|sacos|papel de cozinha|pratos|copos|talheres|gás|pilhas|isqueiro|fósforos|limpa',
    artigo_agua: 'Água', artigo_leite: 'Leite', artigo_sumos: 'Sumos', artigo_cafe: 'Café', artigo_pao: 'Pão', artigo_pao_forma: 'Pão de forma',
    artigo_fruta: 'Fruta', artigo_tomate: 'Tomate', artigo_salada: 'Salada', artigo_ovos: 'Ovos', artigo_fiambre: 'Fiambre', artigo_queijo: 'Queijo',
    artigo_iogurtes: 'Iogurtes', artigo_manteiga: 'Manteiga', artigo_chourico: 'Chouriço', artigo_salsichas: 'Salsichas', artigo_atum: 'Atum',
    artigo_massa: 'Massa', artigo_arroz: 'Arroz', artigo_feijao: 'Feijão', artigo_sopa: 'Sopa', artigo_bolachas: 'Bolachas', artigo_cereais: 'Cereais',
    artigo_frutos_secos: 'Frutos secos', artigo_acucar: 'Açúcar', artigo_azeite: 'Azeite', artigo_papel_higienico: 'Papel higiénico',
    artigo_gel_banho: 'Gel de banho', artigo_pasta_dentes: 'Pasta de dentes', artigo_toalhitas: 'Toalhitas', artigo_papel_cozinha: 'Papel de cozinha',
    artigo_sacos_lixo: 'Sacos do lixo', artigo_detergente_loica: 'Detergente da loiça', artigo_pratos_copos: 'Pratos e copos',
    artigo_gas_fogareiro: 'Gás do fogareiro',
    compras_embalagens_agua: '6 × 1,5 L|5 L|12 × 0,5 L', compras_embalagens_leite: '1 L|6 × 1 L', compras_embalagens_sumos: '1 L|6 × 0,2 L',
    compras_embalagens_cafe: '250 g|10 cápsulas', compras_embalagens_fruta: '1 kg|6', compras_embalagens_ovos: '6|12',
    compras_embalagens_iogurtes: '4|8', compras_embalagens_atum: '3 latas|6 latas', compras_embalagens_massa: '500 g|1 kg',
    compras_embalagens_arroz: '1 kg|500 g', compras_embalagens_papel_higienico: '4 rolos|12 rolos', compras_embalagens_gas_fogareiro: '1|4',
  });
  // Textos que outras partes também podem trazer: só entram os que faltam.
  seFaltar({
    ler_nota_compra: 'Fotografe o talão: o valor, a loja e as linhas preenchem-se sozinhos.',
    ler_nota_ficheiros: 'Fotografias, PDF ou outros ficheiros.', aviso_apagado_documento: 'Apagado: {0}',
  });
})();
// ══ fim: Empresa, documentos e compras ══

// ══ Folha, exportar e plano ══
// A folha de serviço (o período de pagamento pelo modelo do perfil), o exportar (PDF e folha de
// cálculo), o plano e os cadeados. Documento: doc.folha_inicio = {matricula, km, em};
// doc.folhas = [{id, periodo_inicio, periodo_fim, modo, total_km, camioes, km, anexos, fechada_em, …}].
(function () {
  // Textos (pt).
  Object.assign(TEXTOS.pt, {
    relatorio_meses: 'janeiro|fevereiro|março|abril|maio|junho|julho|agosto|setembro|outubro|novembro|dezembro',
    folha_titulo: 'Folha de serviço', folha_periodo: '{0} a {1}', folha_configurar: 'Configurar no perfil',
    folha_sem_modelo: 'Indique no perfil como lhe pagam (ordenado, quilómetros ou viagens) para ver aqui a folha do mês.',
    folha_ordenado: 'Ordenado', folha_ordenado_base: 'Ordenado base', folha_ordenado_nota: 'mensal',
    folha_km: 'Quilómetros', folha_km_sem_leitura: 'falta a leitura do conta-quilómetros', folha_valor_km: '{0} × {1}/km',
    folha_km_conta: 'pelo conta-quilómetros', folha_km_viagens: 'pelas viagens',
    folha_km_previstos: 'Há viagens sem leitura do conta-quilómetros: contam os quilómetros previstos.',
    folha_km_proibido: 'Atenção: pagar ao quilómetro a um motorista por conta de outrem pode não ser permitido ({0}).',
    folha_km_camioes: 'Uma linha por camião usado no período.',
    folha_viagens: 'Viagens', folha_fins_semana: 'Viagens ao fim de semana', folha_feriados: 'Viagens em feriados',
    folha_valor_viagens: '{0} × {1}', folha_feriados_sem_lista: 'Sem lista de feriados para o país do contrato: as viagens em feriados contam como normais.',
    folha_dias: 'Dias com trabalho', folha_total: 'Total previsto (ilíquido)', folha_total_combinado: 'Total previsto: base e viagens (ilíquido)',
    folha_minimo_falta: 'O ordenado fica {0} abaixo do salário mínimo ({1}).',
    folha_simulacao: 'Simulação: valores ilíquidos, antes de descontos e impostos. O recibo da empresa é que conta.',
    folha_falta_inicio: 'Falta a leitura do conta-quilómetros no início da folha.', folha_dar_inicio: 'Dar início',
    folha_por_fechar: 'A folha de {0} está por fechar.', folha_fecha_hoje: 'A folha fecha hoje.', folha_fechar: 'Fechar a folha', folha_fechar_guardar: 'Fechar e guardar',
    folha_relatorio_pronto: 'Folha de {0} fechada: tire o relatório para a empresa.', folha_tirar_relatorio: 'Tirar o relatório',
    folha_fechada_em: 'Fechada em {0}.', folha_corrigir: 'Corrigir o último fecho', folha_fechadas: 'Folhas fechadas', folha_km_fechada: '{0}',
    folha_inicio_titulo: 'Início da folha', folha_inicio: 'Começar', folha_camiao: 'Matrícula', folha_leitura: 'Conta-quilómetros no início',
    folha_inicio_nota: 'A leitura do conta-quilómetros com que começa a contar a folha.',
    folha_inicio_sugestao: 'Última leitura conhecida: {0} ({1})', folha_erro_leitura: 'Indique a leitura do conta-quilómetros (em km, sem casas decimais).',
    folha_fechar_titulo: 'Fechar a folha', folha_corrigir_titulo: 'Corrigir o fecho', folha_modo: 'Quilómetros',
    folha_modo_conta_km: 'Pelo conta-quilómetros', folha_modo_total: 'Total do período', folha_leitura_fecho: 'Conta-quilómetros no fecho',
    folha_total_km: 'Quilómetros no período', folha_foto: 'Foto do conta-quilómetros',
    folha_foto_nota: 'Uma foto do conta-quilómetros serve de prova e preenche a leitura.',
    folha_fechar_nota: 'Confira os quilómetros e feche: os valores ficam guardados.',
    folha_fechar_nota_atrasada: 'Este período já acabou há uns dias: confira os quilómetros com cuidado.',
    folha_ultima_conhecida: 'última conhecida: {0} ({1})', folha_reabrir: 'Reabrir a folha', folha_reabrir_confirmar: 'Tocar de novo para reabrir',
    folha_erro_total: 'Indique o total de quilómetros do período.', folha_erro_inicio: 'Falta a leitura de início do camião {0}.',
    folha_erro_menor: 'A leitura do fim ({0}) é menor do que a do início ({1}).', folha_erro_periodo: 'Este período ainda não começou.',
    folha_previa: '{0} · total previsto {1}', folha_confirmar_muitos: '{0} num só período é muito: confirme as leituras.',
    folha_confirmar_cedo: 'O período só acaba a {0}: fechar já?', folha_fechada_aviso: 'Folha de {0} fechada: {1}',
    folha_corrigida_aviso: 'Fecho de {0} corrigido: {1}', aviso_folha_reaberta: 'Folha de {0} reaberta',
    planos_gratis: 'Gratuito: relatórios do dia e da semana em PDF.', planos_gratis_acabou: 'Gratuito: a experiência acabou.',
    planos_experiencia: 'Experiência gratuita: tudo aberto até {0}.', planos_motorista: 'Plano Motorista', planos_autonomo: 'Plano Autónomo',
    planos_dupla: 'Plano Dupla', planos_vitalicio: 'Plano vitalício', planos_renova: 'renova a {0}', planos_acaba: 'acaba a {0}',
    planos_nota: 'Com um plano: relatórios da quinzena e do mês, folha de cálculo, resumo, despesas e valores a receber.',
    cadeado_titulo: 'Precisa de um plano', cadeado_titulo_sem_conta: 'Crie uma conta',
    cadeado_sem_conta: 'Com uma conta tem {0} dias de experiência com tudo aberto.', cadeado_criar_conta: 'Entrar ou criar conta',
    cadeado_experiencia: 'Experiência gratuita: tudo aberto até {0}.', cadeado_experiencia_acabou: 'A experiência gratuita acabou a {0}.',
    cadeado_sem_plano: 'Esta parte está nos planos pagos.', cadeado_preco: 'Os preços estão na página dos planos.', cadeado_ver_planos: 'Ver os planos',
    cadeado_mes: 'Relatório do mês', cadeado_quinzena: 'Relatório da quinzena', cadeado_excel: 'Folha de cálculo (Excel)',
    cadeado_resumo: 'Resumo', cadeado_conducao_dias: 'Dias de condução', cadeado_conducao: 'Condução', cadeado_despesas: 'Despesas',
    cadeado_a_receber: 'Valores a receber', cadeado_simulado: 'Com um plano, este relatório traz também: {0}.',
    exportar_titulo: 'Exportar', exportar_botao: 'Exportar', exportar_nota: 'Escolha o período e o formato.', exportar_qual: 'Período',
    exportar_nota_gratis: 'Grátis: dia e semana em PDF. Quinzena, mês e folha de cálculo com um plano.',
    exportar_tipo_dia: 'Dia', exportar_tipo_semana: 'Semana', exportar_tipo_quinzena: 'Quinzena', exportar_tipo_mes: 'Mês', exportar_folha: 'Folha',
    exportar_hoje: 'Hoje · {0}', exportar_ontem: 'Ontem · {0}', exportar_esta_semana: 'Esta semana · {0}', exportar_semana_passada: 'Semana passada · {0}',
    exportar_estas_semanas: 'Estas duas semanas · {0} a {1}', exportar_atual: 'Atual · {0}', exportar_anterior: 'Anterior · {0}',
    exportar_pdf: 'PDF para a empresa', exportar_pdf_nota: 'Tempos, repousos e viagens, pronto a enviar.',
    exportar_pdf_pessoal: 'PDF pessoal', exportar_pdf_pessoal_nota: 'Para si: com as notas e o que pagou do seu bolso.',
    exportar_excel: 'Folha de cálculo', exportar_excel_nota: 'Para abrir no Excel ou no LibreOffice.',
    exportar_a_fazer: 'A preparar o ficheiro…', exportar_falhou: 'Não foi possível preparar o ficheiro.', exportar_pronto: 'Pronto: {0}',
    exportar_partilhar: 'Partilhar', exportar_guardar: 'Guardar', exportar_fechar: 'Fechar',
    relatorio_titulo: 'Relatório de {0}', relatorio_titulo_dia: 'Relatório do dia {0}', relatorio_titulo_semana: 'Relatório da semana {0}',
    relatorio_titulo_quinzena: 'Relatório da quinzena {0}', relatorio_duas_semanas: 'Relatório de duas semanas {0}', relatorio_folha: 'Folha de serviço {0}',
    relatorio_pessoal_titulo: '{0} (pessoal)', relatorio_pessoal_ficheiro: 'pessoal', relatorio_mes: '{0} de {1}',
    relatorio_semana_de: '{0} a {1}', relatorio_periodo_quinzena: '{0} a {1} de {2}', relatorio_folha_aberta: '{0} (por fechar)',
    relatorio_registos: 'Registos', relatorio_tempos: 'Tempos por dia', relatorio_tempos_nota: 'Trabalho = condução + outro trabalho (Diretiva 2002/15/CE).',
    relatorio_repousos: 'Repousos', relatorio_repousos_nota: 'Repousos diários e semanais (Reg. (CE) 561/2006, art. 8.º).',
    relatorio_dias: 'Dias de condução', relatorio_dias_nota: 'Condução diária: 9 h, 10 h até duas vezes por semana (art. 6.º, n.º 1).',
    relatorio_dias_curto: 'Dias com trabalho', relatorio_viagens: 'Viagens', relatorio_gastos: 'Despesas', relatorio_clientes: 'A receber',
    relatorio_clientes_nota: 'Fretes ainda por receber.', relatorio_folha_curta: 'Folha', relatorio_resumo: 'Resumo', relatorio_anexos: 'Fotos',
    relatorio_ficheiros_fora: 'Outros ficheiros', relatorio_ficheiros_fora_nota: 'Ficheiros juntos que não são fotos: seguem à parte.',
    relatorio_col_dia: 'Dia', relatorio_col_data: 'Data', relatorio_col_inicio: 'Início', relatorio_col_fim: 'Fim', relatorio_col_tipo: 'Tipo',
    relatorio_col_duracao: 'Duração', relatorio_col_onde: 'Onde', relatorio_col_nota: 'Nota', relatorio_col_trabalho: 'Trabalho',
    relatorio_col_limite: 'Limite', relatorio_col_estado: 'Estado', relatorio_col_rota: 'Rota', relatorio_col_camiao: 'Camião',
    relatorio_col_km: 'Km', relatorio_col_o_que: 'O quê', relatorio_col_valor: 'Valor', relatorio_col_pago: 'Pago por',
    relatorio_col_fotos: 'Fotos', relatorio_col_cliente: 'Cliente', relatorio_col_ate: 'Vence', relatorio_col_ficheiro: 'Ficheiro',
    relatorio_col_de_que: 'De quê', relatorio_total: 'Total', relatorio_total_simulado: 'Total previsto (simulação)',
    relatorio_total_eur_bolso: 'Pago do seu bolso', relatorio_a_decorrer: 'a decorrer', relatorio_terminada: 'terminada',
    relatorio_rep_regular: 'Diário regular', relatorio_rep_reduzido: 'Diário reduzido', relatorio_rep_fracionado: 'Diário fracionado',
    relatorio_rep_equipa: 'Diário em equipa', relatorio_rep_semanal: 'Semanal regular', relatorio_rep_semanal_reduzido: 'Semanal reduzido',
    relatorio_dia_ok: 'dentro do limite', relatorio_dia_alargado: 'alargado (n.º {0} da semana)', relatorio_dia_acima: 'acima do limite',
    relatorio_abastecimento: 'Abastecimento', relatorio_despesa: 'Despesa', relatorio_viagem: 'Viagem', relatorio_frete: 'Frete',
    relatorio_compra: 'Compra', relatorio_anexo: 'Anexo', relatorio_conta_km_folha: 'Conta-quilómetros {0}',
    relatorio_sem_tempos: 'Sem tempos registados neste período.', relatorio_sem_repousos: 'Sem repousos neste período.',
    relatorio_sem_dias: 'Sem condução neste período.', relatorio_sem_viagens: 'Sem viagens neste período.',
    relatorio_sem_gastos: 'Sem despesas neste período.', relatorio_sem_pessoais: 'Sem despesas pessoais.', relatorio_sem_a_receber: 'Nada por receber.',
    relatorio_pagina: 'Página {0} de {1}', relatorio_rodape: 'Feito com o WelvoTo a {0}',
    rodape_local: 'dados guardados neste telemóvel', rodape_nuvem: 'dados da conta {0}', rodape_tacografo: 'inclui registos do tacógrafo',
  });
  const EXPERIENCIA = 30;                       // dias de experiência gratuita desde a criação da conta
  const PLANOS_URL = 'https://app-site.example/planos';
  const MUITOS_KM = 15000;                      // acima disto num período, o fecho pede confirmação
  const SALARIO_MINIMO = {PT: {2024: 820, 2025: 870, 2026: 920}};   // retribuição mínima mensal garantida
  const PAGOS = ['mes', 'quinzena'];            // tipos de relatório que pedem um plano
  const FECHADAS = ['resumo', 'conducao_dias', 'despesas', 'a_receber'];   // partes dos relatórios só com plano

  // ── pequenos ajudantes ──
  const arr = x => Array.isArray(x) ? x : [];
  const num = x => {
    if (typeof x === 'number') return isFinite(x) ? x : null;
    let s = String(x == null ? '' : x).trim().replace(/[\s\u00a0\u202f]/g, '');
    if (!s) return null;
    if (/^-?\d{1,3}(\.\d{3})+(,\d+)?$/.test(s)) s = s.replace(/\./g, '');
    s = s.replace(',', '.');
    return /^-?\d+(\.\d+)?$/.test(s) ? parseFloat(s) : null;
  };
  const eur = x => numero(x, 2) + '\u00a0€';
  const km = x => numero(Math.round(x)) + '\u00a0km';
  const periodoTexto = (ini, fimDia) => t('folha_periodo', data(ini), data(fimDia));
  // msDe(x): ms de um número, de "aaaa-mm-dd" (meia-noite local) ou de um instante ISO; null se não der.
  function msDe(x) {
    if (typeof x === 'number') return isFinite(x) ? x : null;
    if (typeof x !== 'string') return null;
    let m = /^(\d{4})-(\d\d)-(\d\d)(?:[T ](\d\d):(\d\d)(?::(\d\d)(?:\.(\d+))?)?)?\s*(Z|[+-]\d\d(?::?\d\d)?)?$/.exec(x.trim());
    if (!m) return null;
    if (m[4] == null) return new Date(+m[1], +m[2] - 1, +m[3]).getTime();
    let ms = m[7] ? Math.floor(parseFloat('0.' + m[7]) * 1000) : 0;
    if (m[8] == null) return new Date(+m[1], +m[2] - 1, +m[3], +m[4], +m[5], +(m[6] || 0), ms).getTime();
    let u = Date.UTC(+m[1], +m[2] - 1, +m[3], +m[4], +m[5], +(m[6] || 0), ms);
    if (m[8] !== 'Z') {
      let z = m[8].replace(':', ''), off = (+z.slice(1, 3) * 60 + +(z.slice(3, 5) || 0)) * MIN;
      u -= z[0] === '+' ? off : -off;
    }
    return u;
  }
  const mesNome = ms => t('relatorio_meses').split('|')[new Date(ms).getMonth()];
  const diaSemana = ms => t('_dias_semana').split('|')[new Date(ms).getDay()];

  // ── Período da folha: acaba no dia de fecho (31 = último dia do mês) ──
  function diaFecho(p) { let d = parseInt(p.dia_fecho, 10); return d >= 1 && d <= 31 ? d : 31; }
  function fechoDoMes(ano, mes, D) { return new Date(ano, mes, Math.min(D, new Date(ano, mes + 1, 0).getDate())).getTime(); }
  // periodoEm(perfil, ms): {ini, fim (meia-noite do último dia), ate (exclusivo), fimIso}.
  function periodoEm(p, ms) {
    let d = new Date(ms), D = diaFecho(p);
    let f = fechoDoMes(d.getFullYear(), d.getMonth(), D);
    if (inicioDia(ms) > f) f = fechoDoMes(d.getFullYear(), d.getMonth() + 1, D);
    let df = new Date(f);
    return {ini: somarDias(fechoDoMes(df.getFullYear(), df.getMonth() - 1, D), 1), fim: f, ate: somarDias(f, 1), fimIso: iso(f)};
  }
  const folhas = doc => { if (!Array.isArray(doc.folhas)) doc.folhas = []; return doc.folhas; };
  const fechoDe = (doc, fimIso) => arr(doc.folhas).find(f => f && f.periodo_fim === fimIso) || null;
  // periodoDoFim(doc, fimIso): o período fechado com esse fim, ou o que acaba nesse dia.
  function periodoDoFim(doc, fimIso) {
    let c = fechoDe(doc, fimIso), f = deIso(fimIso);
    if (c && deIso(c.periodo_inicio) != null) return {ini: deIso(c.periodo_inicio), fim: f, ate: somarDias(f, 1), fimIso};
    return f == null ? null : periodoEm(doc.perfil || {}, f);
  }
  const ultimoFecho = doc => arr(doc.folhas).filter(f => f && deIso(f.periodo_fim) != null)
    .sort((a, b) => deIso(b.periodo_fim) - deIso(a.periodo_fim))[0] || null;

  // ── Viagens, camiões e conta-quilómetros (o que as outras partes guardam) ──
  const viagemMs = v => msDe(v.partida != null ? v.partida : v.data);
  const viagensEm = (doc, ini, ate) => arr(doc.viagens).filter(v => v && viagemMs(v) != null && viagemMs(v) >= ini && viagemMs(v) < ate)
    .sort((a, b) => viagemMs(a) - viagemMs(b));
  // kmDaViagem(v): {km, previstos} pelo conta-quilómetros (fim − início), senão os previstos.
  function kmDaViagem(v) {
    let a = num(v.km_inicio), b = num(v.km_fim);
    if (a != null && b != null && b >= a) return {km: b - a, previstos: false};
    let p = num(v.km_previstos);
    return {km: p != null && p >= 0 ? p : 0, previstos: p != null};
  }
  // leiturasKm(doc): as leituras do conta-quilómetros que o documento conhece: [{km, ms, matricula}].
  function leiturasKm(doc) {
    let out = [], add = (k, ms, mat) => { k = num(k); if (k != null && k >= 0 && ms != null) out.push({km: k, ms, matricula: mat || ''}); };
    let fi = doc.folha_inicio;
    if (fi) add(fi.km, fi.em, fi.matricula);
    for (let v of arr(doc.viagens)) if (v) {
      add(v.km_inicio, viagemMs(v), v.matricula_trator);
      add(v.km_fim, msDe(v.fim) || msDe(v.descarga) || viagemMs(v), v.matricula_trator);
    }
    for (let g of arr(doc.gastos)) if (g) add(g.km, msDe(g.data), g.matricula);
    for (let f of arr(doc.folhas)) if (f) for (let c of arr(f.camioes)) add(c.fim, somarDias(deIso(f.periodo_fim) || 0, 1) - 1, c.matricula);
    return out.sort((a, b) => a.ms - b.ms);
  }
  const ultimaLeitura = doc => { let l = leiturasKm(doc); return l.length ? l[l.length - 1] : null; };
  const matriculaAtual = doc => {
    let v = arr(doc.viagens).filter(x => x && x.matricula_trator && viagemMs(x) != null).sort((a, b) => viagemMs(b) - viagemMs(a))[0];
    return (v && v.matricula_trator) || (doc.folha_inicio && doc.folha_inicio.matricula) || '';
  };
  // inicioDoPeriodo(doc, P): onde começa o conta-quilómetros do período: o fim do fecho anterior, ou o início da folha.
  function inicioDoPeriodo(doc, P) {
    let ant = arr(doc.folhas).filter(f => f && deIso(f.periodo_fim) != null && deIso(f.periodo_fim) < P.ini)
      .sort((a, b) => deIso(b.periodo_fim) - deIso(a.periodo_fim))[0];
    if (ant && arr(ant.camioes).length) {
      let c = ant.camioes[ant.camioes.length - 1];
      if (num(c.fim) != null) return {km: num(c.fim), matricula: c.matricula || ''};
    }
    let fi = doc.folha_inicio;
    if (fi && num(fi.km) != null && (fi.em == null || fi.em < P.ate)) return {km: num(fi.km), matricula: fi.matricula || ''};
    return null;
  }

  // ── Feriados nacionais (PT, ES); outros países: sem lista ──
  function pascoa(ano) {
    let a = ano % 19, b = Math.floor(ano / 100), c = ano % 100, d = Math.floor(b / 4), e = b % 4, f = Math.floor((b + 8) / 25),
      g = Math.floor((b - f + 1) / 3), h = (19 * a + b - d - g + 15) % 30, i = Math.floor(c / 4), k = c % 4,
      l = (32 + 2 * e + 2 * i - h - k) % 7, m = Math.floor((a + 11 * h + 22 * l) / 451), mes = Math.floor((h + l - 7 * m + 114) / 31);
    return new Date(ano, mes - 1, ((h + l - 7 * m + 114) % 31) + 1).getTime();
  }
  function feriados(pais, ano) {
    let P = pascoa(ano), d = (m, dia) => iso(new Date(ano, m - 1, dia).getTime());
    if (pais === 'PT') return [d(1, 1), iso(somarDias(P, -2)), iso(P), d(4, 25), d(5, 1), iso(somarDias(P, 60)), d(6, 10), d(8, 15), d(10, 5), d(11, 1), d(12, 1), d(12, 8), d(12, 25)];
    if (pais === 'ES') return [d(1, 1), d(1, 6), iso(somarDias(P, -2)), d(5, 1), d(8, 15), d(10, 12), d(11, 1), d(12, 6), d(12, 8), d(12, 25)];
    return null;
  }
  const paisDaFolha = p => p.pais_contrato || p.pais_residencia || null;
  const eFeriado = (p, ms) => { let l = feriados(paisDaFolha(p), new Date(ms).getFullYear()); return !!l && l.includes(iso(ms)); };

  // diasComTrabalho(doc, ini, ate, agora): os dias (iso) com condução ou outro trabalho.
  function diasComTrabalho(doc, ini, ate, agora) {
    let s = {};
    for (let a of linhaTempo(registos(doc), Math.min(ate, agora))) {
      if (!TRABALHO.includes(a.tipo) || a.fim <= ini || a.ini >= ate) continue;
      for (let x = Math.max(a.ini, ini); x < Math.min(a.fim, ate); x = somarDias(inicioDia(x), 1)) s[iso(x)] = true;
    }
    return Object.keys(s).sort();
  }

  // ── As contas de um período: linhas, total e avisos ──
  // kmDoPeriodo(doc, P, fecho, agora): {km, fonte: 'fecho'|'conta'|'viagens'|null, previstos}.
  function kmDoPeriodo(doc, P, c, agora) {
    let p = doc.perfil || {};
    if (c && num(c.km) != null) return {km: num(c.km), fonte: 'fecho', previstos: false};
    if ((p.modo_km || 'conta_km') === 'conta_km') {
      let i = inicioDoPeriodo(doc, P), l = leiturasKm(doc).filter(x => x.ms < Math.min(P.ate, agora + 1)).pop();
      if (i && l && l.km >= i.km) return {km: l.km - i.km, fonte: 'conta', previstos: false, desde: i.km};
      return {km: null, fonte: null, previstos: false};
    }
    let tot = 0, prev = false;
    for (let v of viagensEm(doc, P.ini, P.ate)) { let k = kmDaViagem(v); tot += k.km; prev = prev || k.previstos; }
    return {km: tot, fonte: 'viagens', previstos: prev};
  }
  // contas(doc, P, c, agora, kmForcado): a folha do período (c = o fecho, se fechado).
  function contas(doc, P, c, agora, kmForcado) {
    let p = doc.perfil || {}, m = p.modelo_pagamento, linhas = [], avisos = [], total = 0;
    let K = kmForcado != null ? {km: kmForcado, fonte: 'fecho', previstos: false} : kmDoPeriodo(doc, P, c, agora);
    let linha = (rotulo, detalhe, v) => { linhas.push({rotulo, detalhe, valor: eur(v)}); total += v; };
    let comOrdenado = ['ordenado', 'ordenado_km', 'ordenado_viagens'].includes(m), comKm = ['km', 'ordenado_km'].includes(m);
    let ord = num(p.ordenado) || 0, pk = num(p.preco_km) || 0;
    if (comOrdenado) linha(t(m === 'ordenado_viagens' ? 'folha_ordenado_base' : 'folha_ordenado'), t('folha_ordenado_nota'), ord);
    if (comKm) {
      if (K.km == null) linhas.push({rotulo: t('folha_km'), detalhe: t('folha_km_sem_leitura'), valor: '—'});
      else linha(t('folha_km'), t('folha_valor_km', km(K.km), eur(pk)), K.km * pk);
    }
    let nViagens = 0;
    if (m === 'ordenado_viagens') {
      let conta = {normal: 0, fim: 0, feriado: 0}, sem = feriados(paisDaFolha(p), new Date(P.ini).getFullYear()) == null;
      for (let v of viagensEm(doc, P.ini, P.ate)) {
        let ms = viagemMs(v), n = v.ida_volta && p.viagem_completa !== true ? 2 : 1, wd = new Date(ms).getDay();
        conta[eFeriado(p, ms) ? 'feriado' : wd === 0 || wd === 6 ? 'fim' : 'normal'] += n;
        nViagens += n;
      }
      let pv = num(p.preco_viagem) || 0, pf = num(p.preco_fim_semana), ph = num(p.preco_feriado);
      linha(t('folha_viagens'), t('folha_valor_viagens', conta.normal, eur(pv)), conta.normal * pv);
      if (conta.fim || pf != null) linha(t('folha_fins_semana'), t('folha_valor_viagens', conta.fim, eur(pf != null ? pf : pv)), conta.fim * (pf != null ? pf : pv));
      if (conta.feriado || ph != null) linha(t('folha_feriados'), t('folha_valor_viagens', conta.feriado, eur(ph != null ? ph : pv)), conta.feriado * (ph != null ? ph : pv));
      if (sem) avisos.push(t('folha_feriados_sem_lista'));
    }
    let dias = diasComTrabalho(doc, P.ini, P.ate, agora).length;
    linhas.push({rotulo: t('folha_dias'), detalhe: '', valor: String(dias)});
    if (!comKm && K.km != null && K.km > 0) linhas.push({rotulo: t('folha_km'), detalhe: t(K.fonte === 'viagens' ? 'folha_km_viagens' : 'folha_km_conta'), valor: km(K.km)});
    if (K.previstos) avisos.push(t('folha_km_previstos'));
    if (comKm && p.autonomo !== true && paisDaFolha(p) && typeof TC.kmProibido === 'function') {
      let f = ''; try { f = String(TC.kmProibido(paisDaFolha(p), agora) || ''); } catch (e) {}
      if (f && f !== 'null' && f !== '""') avisos.push(t('folha_km_proibido', f.replace(/^"|"$/g, '')));
    }
    let tab = SALARIO_MINIMO[p.pais_contrato || ''];
    if (comOrdenado && tab && m !== 'ordenado_viagens') {
      let anos = Object.keys(tab).map(Number).filter(a => a <= new Date(P.fim).getFullYear()).sort((a, b) => b - a);
      let min = anos.length ? tab[anos[0]] : null;
      if (min && ord < min) avisos.push(t('folha_minimo_falta', eur(min - ord), eur(min)));
    }
    return {linhas, total, avisos, km: K, viagens: nViagens, dias, combinado: m === 'ordenado_viagens'};
  }

  // pendente(doc, agora): o período por fechar (o anterior ao atual, se a folha já corria nele), ou null.
  function pendente(doc, agora) {
    let p = doc.perfil || {}, P = periodoEm(p, agora), ant = periodoEm(p, somarDias(P.ini, -1));
    if (fechoDe(doc, ant.fimIso)) return null;
    let comecou = (doc.folha_inicio && doc.folha_inicio.em != null && doc.folha_inicio.em < ant.ate) ||
      arr(doc.folhas).some(f => f && deIso(f.periodo_fim) != null && deIso(f.periodo_fim) < ant.ini);
    return comecou ? ant : null;
  }
  const precisaInicio = doc => ((doc.perfil || {}).modo_km || 'conta_km') === 'conta_km' && !doc.folha_inicio && !arr(doc.folhas).length;

  // ── TC.folha ──
  TC.folha = function (documento, agora) {
    let doc = ler(documento), p = doc.perfil || {}, P = periodoEm(p, agora), c = fechoDe(doc, P.fimIso);
    let cartao = {titulo: t('folha_titulo'), periodo: periodoTexto(P.ini, P.fim), semModelo: '', configurar: t('folha_configurar'),
      linhas: [], faltaInicio: '', fechadaEm: '', simulacao: t('folha_simulacao'), exportar: t('exportar_botao'),
      darInicio: '', corrigir: '', corrigirFim: ''};
    let pend = pendente(doc, agora);
    if (pend) cartao.fecho = {aviso: t('folha_por_fechar', periodoTexto(pend.ini, pend.fim)), botao: t('folha_fechar')};
    else if (!c && inicioDia(agora) === P.fim && p.modelo_pagamento) cartao.fecho = {aviso: t('folha_fecha_hoje'), botao: t('folha_fechar')};
    let u = ultimoFecho(doc);
    if (u && u.fechada_em != null && agora - u.fechada_em < 7 * DIA) {
      cartao.relatorio = {texto: t('folha_relatorio_pronto', periodoTexto(deIso(u.periodo_inicio) || deIso(u.periodo_fim), deIso(u.periodo_fim))),
        chave: 'folha:' + u.periodo_fim, botao: t('folha_tirar_relatorio')};
    }
    if (!p.modelo_pagamento) cartao.semModelo = t('folha_sem_modelo');
    else {
      let k = contas(doc, P, c, agora);
      cartao.linhas = k.linhas;
      cartao.total = {rotulo: t(k.combinado ? 'folha_total_combinado' : 'folha_total'), valor: eur(k.total)};
      if (k.avisos.length) cartao.avisos = k.avisos;
      if (precisaInicio(doc)) cartao.faltaInicio = t('folha_falta_inicio');
      if (c) cartao.fechadaEm = t('folha_fechada_em', data(c.fechada_em || agora));
    }
    if (precisaInicio(doc)) cartao.darInicio = t('folha_dar_inicio');
    if (u) { cartao.corrigir = t('folha_corrigir'); cartao.corrigirFim = u.periodo_fim; }
    let v = {desfazer: t('aviso_desfazer'), cartao};
    let fs = arr(doc.folhas).filter(f => f && deIso(f.periodo_fim) != null).sort((a, b) => deIso(b.periodo_fim) - deIso(a.periodo_fim));
    if (fs.length) {
      v.fechadas = {titulo: t('folha_fechadas'), linhas: fs.map(f => ({fim: f.periodo_fim,
        periodo: periodoTexto(deIso(f.periodo_inicio) || deIso(f.periodo_fim), deIso(f.periodo_fim)),
        km: num(f.km) != null ? t('folha_km_fechada', km(num(f.km))) : '', total: num(f.total) != null ? eur(num(f.total)) : ''}))};
    }
    return JSON.stringify(v);
  };

  // ── Início da folha ──
  TC.janelaInicio = function (documento, agora) {
    let doc = ler(documento), fi = doc.folha_inicio || {}, l = ultimaLeitura(doc);
    return JSON.stringify({titulo: t('folha_inicio_titulo'), cancelar: t('janela_cancelar'), botao: t('folha_inicio'),
      matricula: fi.matricula || matriculaAtual(doc), leitura: num(fi.km) != null ? String(num(fi.km)) : '',
      nota: t('folha_inicio_nota'), sugestao: l ? t('folha_inicio_sugestao', km(l.km), data(l.ms)) : '',
      rotulos: {matricula: t('folha_camiao'), leitura: t('folha_leitura')}});
  };
  TC.guardarInicio = function (documento, f, agora) {
    let doc = ler(documento), k = num((f || {}).leitura);
    if (k == null || k < 0 || k !== Math.floor(k)) return erro('folha_erro_leitura');
    doc.folha_inicio = {matricula: String((f || {}).matricula || '').trim().toUpperCase(), km: k, em: agora};
    return comDados(doc);
  };

  // ── Fecho ──
  // alvoDoFecho(doc, fim, agora): o período a fechar/corrigir e o seu fecho (se já existe).
  function alvoDoFecho(doc, fim, agora) {
    if (fim) { let P = periodoDoFim(doc, fim); return P ? {P, c: fechoDe(doc, fim)} : null; }
    let P = pendente(doc, agora) || periodoEm(doc.perfil || {}, agora);
    return {P, c: fechoDe(doc, P.fimIso)};
  }
  TC.janelaFecho = function (documento, fim, agora) {
    let doc = ler(documento), a = alvoDoFecho(doc, fim, agora);
    if (!a) return 'null';
    let P = a.P, c = a.c, p = doc.perfil || {}, l = ultimaLeitura(doc);
    let modo = c ? c.modo : (p.modo_km || 'conta_km') === 'viagens' ? 'viagens' : 'conta_km';
    let camioes;
    if (c && arr(c.camioes).length) camioes = c.camioes.map(x => ({matricula: x.matricula || '', inicio: x.inicio == null ? '' : String(x.inicio), fim: x.fim == null ? '' : String(x.fim), conhecida: ''}));
    else {
      let i = inicioDoPeriodo(doc, P);
      let mats = [];
      for (let v of viagensEm(doc, P.ini, P.ate)) if (v.matricula_trator && !mats.includes(v.matricula_trator)) mats.push(v.matricula_trator);
      if (!mats.length) mats.push((i && i.matricula) || matriculaAtual(doc));
      camioes = mats.map((m, n) => ({matricula: m, inicio: n === 0 && i ? String(i.km) : '', fim: '', conhecida: ''}));
    }
    if (l && camioes.length) camioes[camioes.length - 1].conhecida = t('folha_ultima_conhecida', km(l.km), data(l.ms));
    let K = kmDoPeriodo(doc, P, null, agora);
    let total = c && num(c.total_km) != null ? String(num(c.total_km)) : c && modo === 'viagens' && num(c.km) != null ? String(num(c.km))
      : K.fonte === 'viagens' ? String(Math.round(K.km)) : '';
    let atrasada = !c && inicioDia(agora) > somarDias(P.fim, 3);
    let nota = c ? t('folha_fechada_em', data(c.fechada_em || agora)) : t(atrasada ? 'folha_fechar_nota_atrasada' : 'folha_fechar_nota');
    if (camioes.length > 1 && modo === 'conta_km') nota += ' ' + t('folha_km_camioes');
    return JSON.stringify({titulo: t(c ? 'folha_corrigir_titulo' : 'folha_fechar_titulo'), cancelar: t('janela_cancelar'),
      botao: t(c ? 'janela_guardar' : 'folha_fechar_guardar'),
      modo: {valor: modo, rotulo: t('folha_modo'), opcoes: [['conta_km', t('folha_modo_conta_km')], ['viagens', t('folha_modo_total')]]},
      camioes, totalKm: total, textos: textosAnexos(t('folha_foto_nota')), anexos: c ? arr(c.anexos) : [], kmConhecido: l ? l.km : null,
      periodo: periodoTexto(P.ini, P.fim), nota, apagar: c ? t('folha_reabrir') : '', apagarConfirmar: c ? t('folha_reabrir_confirmar') : '',
      rotulos: {camiao: t('folha_camiao'), inicio: t('folha_leitura'), fim: t('folha_leitura_fecho'), total: t('folha_total_km'), foto: t('folha_foto')}});
  };
  // lerEntrada(e): {km, camioes, total_km, modo} ou {erro}.
  function lerEntrada(e) {
    e = e || {};
    let modo = e.modo === 'viagens' ? 'viagens' : 'conta_km';
    if (modo === 'viagens') {
      let k = num(e.total_km);
      if (k == null || k < 0) return {erro: 'folha_erro_total'};
      return {modo, km: k, total_km: k, camioes: []};
    }
    let cs = [], tot = 0;
    for (let c of arr(e.camioes)) {
      let a = num(c.inicio), b = num(c.fim), mat = String(c.matricula || '').trim().toUpperCase();
      if (a == null && b == null && !mat) continue;
      if (a == null || a < 0) return {erro: 'folha_erro_inicio', a0: mat};
      if (b == null || b < 0) return {erro: 'folha_erro_leitura'};
      if (b < a) return {erro: 'folha_erro_menor', a0: km(b), a1: km(a)};
      cs.push({matricula: mat, inicio: a, fim: b});
      tot += b - a;
    }
    if (!cs.length) return {erro: 'folha_erro_leitura'};
    return {modo, km: tot, total_km: null, camioes: cs};
  }
  TC.previaFecho = function (documento, fim, entrada, agora) {
    let doc = ler(documento), a = alvoDoFecho(doc, fim, agora), E = lerEntrada(entrada);
    if (!a || E.erro || !(doc.perfil || {}).modelo_pagamento) return '';
    let k = contas(doc, a.P, a.c, agora, E.km);
    return t('folha_previa', km(E.km), eur(k.total));
  };
  TC.guardarFecho = function (documento, fim, f, confirmado, agora) {
    let doc = ler(documento), a = alvoDoFecho(doc, fim, agora), E = lerEntrada(f);
    if (!a) return erro('folha_erro_periodo');
    if (E.erro) return erro(E.erro, E.a0, E.a1);
    let P = a.P, c = a.c;
    if (!c && P.ini > agora) return erro('folha_erro_periodo');
    if (!confirmado) {
      let q = [];
      if (E.km > MUITOS_KM) q.push(t('folha_confirmar_muitos', km(E.km)));
      if (!c && inicioDia(agora) < P.fim) q.push(t('folha_confirmar_cedo', data(P.fim)));
      if (q.length) return JSON.stringify({confirmar: q.join(' ')});
    }
    let k = contas(doc, P, c, agora, E.km);
    let row = c || {id: uuid(), periodo_inicio: iso(P.ini), periodo_fim: P.fimIso, fechada_em: agora};
    Object.assign(row, {modo: E.modo, total_km: E.total_km, camioes: E.camioes, km: E.km, anexos: arr((f || {}).anexos),
      total: Math.round(k.total * 100) / 100, viagens: k.viagens, dias: k.dias});
    if (c) row.corrigida_em = agora; else folhas(doc).push(row);
    return comDados(doc, {aviso: t(c ? 'folha_corrigida_aviso' : 'folha_fechada_aviso', periodoTexto(P.ini, P.fim), eur(row.total))});
  };
  TC.apagarFecho = function (documento, fim) {
    let doc = ler(documento), c = fechoDe(doc, fim);
    if (!c) return JSON.stringify({dados: doc, anexos: [], aviso: ''});
    doc.folhas = arr(doc.folhas).filter(x => x !== c);
    return comDados(doc, {anexos: arr(c.anexos).map(x => x && x.id).filter(Boolean),
      aviso: t('aviso_folha_reaberta', periodoTexto(deIso(c.periodo_inicio) || deIso(c.periodo_fim), deIso(c.periodo_fim)))});
  };

  // ── Plano e cadeados ──
  // acesso(conta, agora): {ligado, aberto (tudo aberto), origem: sem_conta|gratis|experiencia|acabou|subscricao, ate, sub}.
  function acesso(conta, agora) {
    conta = conta && typeof conta === 'object' ? conta : {};
    if (conta.ligado !== true) return {ligado: false, aberto: false, origem: 'sem_conta', ate: null};
    let melhor = null;
    for (let s of arr(conta.subscricoes)) {
      if (!s || !['active', 'trialing'].includes(s.estado)) continue;
      let ate = s.ate == null ? null : msDe(s.ate);
      if (s.ate != null && (ate == null || ate <= agora)) continue;
      if (!melhor || (melhor.fim != null && (ate == null || ate > melhor.fim))) melhor = {s, fim: ate};
    }
    if (melhor) return {ligado: true, aberto: true, origem: 'subscricao', ate: melhor.fim, sub: melhor.s};
    let criada = msDe(conta.criadaEm);
    if (criada == null) return {ligado: true, aberto: false, origem: 'gratis', ate: null};
    let fim = criada + EXPERIENCIA * DIA;
    // um relógio muito atrás da criação da conta não conta como experiência
    if (agora >= criada - DIA && agora < fim) return {ligado: true, aberto: true, origem: 'experiencia', ate: fim};
    return {ligado: true, aberto: false, origem: 'acabou', ate: fim};
  }
  const urlPlanos = conta => PLANOS_URL + '?lingua=' + encodeURIComponent(lingua) +
    (conta && conta.email ? '&email=' + encodeURIComponent(conta.email) : '');

  TC.plano = function (documento, agora, conta) {
    let A = acesso(conta, agora), r = {texto: '', nota: t('planos_nota'), origem: A.origem, ate: null, url: urlPlanos(conta)};
    if (A.origem === 'subscricao') {
      let s = A.sub, nome = t('planos_' + (['motorista', 'autonomo', 'dupla', 'vitalicio'].includes(s.plano) ? s.plano : 'motorista'));
      r.texto = A.ate == null ? (s.plano === 'vitalicio' ? nome : nome) : nome + ' · ' + t(s.cancelar_no_fim ? 'planos_acaba' : 'planos_renova', data(A.ate));
      r.ate = A.ate == null ? null : new Date(A.ate).toISOString();
      r.nota = '';
    } else if (A.origem === 'experiencia') {
      r.texto = t('planos_experiencia', data(A.ate));
      r.ate = new Date(A.ate).toISOString();
    } else r.texto = t(A.origem === 'acabou' ? 'planos_gratis_acabou' : 'planos_gratis');
    return JSON.stringify(r);
  };

  // qualCadeado(tipo, formato): o que pede plano neste pedido ('mes', 'quinzena', 'excel') ou null.
  const qualCadeado = (tipo, formato) => PAGOS.includes(tipo) ? tipo : formato === 'excel' ? 'excel' : null;
  function cartaoCadeado(A, qual, conta) {
    if (!A.ligado) {
      return {titulo: t('cadeado_titulo_sem_conta'), resumo: t('cadeado_' + qual), texto: t('cadeado_sem_conta', EXPERIENCIA),
        botao: {texto: t('cadeado_criar_conta'), acao: 'conta'}};
    }
    return {titulo: t('cadeado_titulo'), resumo: t('cadeado_' + qual),
      texto: A.origem === 'acabou' ? t('cadeado_experiencia_acabou', data(A.ate)) : t('cadeado_sem_plano'),
      preco: t('cadeado_preco'), botao: {texto: t('cadeado_ver_planos'), acao: 'planos', url: urlPlanos(conta)}};
  }
  TC.cadeado = function (documento, chave, formato, agora, conta) {
    let q = qualCadeado(String(chave || '').split(':')[0], formato), A = acesso(conta, agora);
    if (!q || A.aberto) return 'null';
    return JSON.stringify(cartaoCadeado(A, q, conta));
  };

  // ── Os períodos dos relatórios: "<tipo>:<aaaa-mm-dd>" ("mes:aaaa-mm", "semana:aaaa-mm-dd:2" = duas semanas) ──
  function periodoDaChave(doc, chave, agora) {
    let s = String(chave || ''), i = s.indexOf(':'), tipo = i < 0 ? s : s.slice(0, i), resto = i < 0 ? '' : s.slice(i + 1);
    let partes = resto.split(':'), d0 = /^\d+$/.test(partes[0]) ? +partes[0] : msDe(/^\d{4}-\d\d$/.test(partes[0]) ? partes[0] + '-01' : partes[0]);
    if (d0 == null) d0 = agora;
    d0 = inicioDia(d0);
    let dd = new Date(d0), P;
    if (tipo === 'dia') P = {ini: d0, ate: somarDias(d0, 1)};
    else if (tipo === 'semana') { let w = inicioSemana(d0), n = partes[1] === '2' ? 2 : 1; P = {ini: w, ate: somarDias(w, 7 * n), duas: n === 2}; }
    else if (tipo === 'quinzena') {
      let q1 = dd.getDate() <= 15, ini = new Date(dd.getFullYear(), dd.getMonth(), q1 ? 1 : 16).getTime();
      P = {ini, ate: q1 ? new Date(dd.getFullYear(), dd.getMonth(), 16).getTime() : new Date(dd.getFullYear(), dd.getMonth() + 1, 1).getTime()};
    } else if (tipo === 'mes') P = {ini: new Date(dd.getFullYear(), dd.getMonth(), 1).getTime(), ate: new Date(dd.getFullYear(), dd.getMonth() + 1, 1).getTime()};
    else if (tipo === 'folha') { let F = periodoDoFim(doc, partes[0]) || periodoEm(doc.perfil || {}, d0); P = {ini: F.ini, ate: F.ate, folha: F}; }
    else return null;
    P.tipo = tipo;
    P.fimDia = somarDias(P.ate, -1);
    P.id = tipo + ':' + (tipo === 'mes' ? iso(P.ini).slice(0, 7) : tipo === 'folha' ? iso(P.fimDia) : iso(P.ini)) + (P.duas ? ':2' : '');
    return P;
  }
  function periodosDoTipo(doc, tipo, agora) {
    let out = [], hoje = inicioDia(agora), add = (id, texto) => out.push([id, texto]);
    if (tipo === 'dia') for (let n = 0; n < 14; n++) {
      let d = somarDias(hoje, -n), dt = diaSemana(d) + ' ' + data(d);
      add('dia:' + iso(d), n === 0 ? t('exportar_hoje', dt) : n === 1 ? t('exportar_ontem', dt) : dt);
    }
    if (tipo === 'semana') {
      let w = inicioSemana(agora);
      for (let n = 0; n < 8; n++) {
        let s = somarDias(w, -7 * n), f = somarDias(s, 6), txt = t('relatorio_semana_de', dataCurta(s), dataCurta(f));
        add('semana:' + iso(s), n === 0 ? t('exportar_esta_semana', txt) : n === 1 ? t('exportar_semana_passada', txt) : txt);
        if (n === 0) add('semana:' + iso(somarDias(s, -7)) + ':2', t('exportar_estas_semanas', dataCurta(somarDias(s, -7)), dataCurta(f)));
      }
    }
    if (tipo === 'quinzena') {
      let P = periodoDaChave(doc, 'quinzena:' + iso(agora), agora);
      for (let n = 0; n < 6; n++) {
        let txt = t('relatorio_periodo_quinzena', dataCurta(P.ini), dataCurta(P.fimDia), new Date(P.ini).getFullYear());
        add(P.id, n === 0 ? t('exportar_atual', txt) : n === 1 ? t('exportar_anterior', txt) : txt);
        P = periodoDaChave(doc, 'quinzena:' + iso(somarDias(P.ini, -1)), agora);
      }
    }
    if (tipo === 'mes') for (let n = 0; n < 12; n++) {
      let m = new Date(new Date(agora).getFullYear(), new Date(agora).getMonth() - n, 1).getTime(), txt = t('relatorio_mes', mesNome(m), new Date(m).getFullYear());
      add('mes:' + iso(m).slice(0, 7), n === 0 ? t('exportar_atual', txt) : txt);
    }
    if (tipo === 'folha') {
      let P = periodoEm(doc.perfil || {}, agora), vistos = {};
      if (!fechoDe(doc, P.fimIso)) { add('folha:' + P.fimIso, t('relatorio_folha_aberta', periodoTexto(P.ini, P.fim))); vistos[P.fimIso] = 1; }
      for (let f of arr(doc.folhas).filter(x => x && deIso(x.periodo_fim) != null).sort((a, b) => deIso(b.periodo_fim) - deIso(a.periodo_fim))) {
        if (vistos[f.periodo_fim]) continue;
        vistos[f.periodo_fim] = 1;
        add('folha:' + f.periodo_fim, periodoTexto(deIso(f.periodo_inicio) || deIso(f.periodo_fim), deIso(f.periodo_fim)));
      }
    }
    return out;
  }

  TC.janelaExportar = function (documento, agora, conta) {
    let doc = ler(documento), A = acesso(conta, agora);
    let tipos = ['dia', 'semana', 'quinzena', 'mes', 'folha'].map(tp => ({tipo: tp, nome: t(tp === 'folha' ? 'exportar_folha' : 'exportar_tipo_' + tp),
      cadeado: PAGOS.includes(tp) && !A.aberto, periodos: periodosDoTipo(doc, tp, agora)})).filter(x => x.periodos.length);
    let plano = A.origem === 'experiencia' ? t('cadeado_experiencia', data(A.ate)) : A.aberto ? '' : t('exportar_nota_gratis');
    return JSON.stringify({titulo: t('exportar_titulo'), plano, nota: t('exportar_nota'), qual: t('exportar_qual'), tipos,
      formatos: [
        {formato: 'pdf', titulo: t('exportar_pdf'), nota: t('exportar_pdf_nota'), cadeado: false},
        {formato: 'pdf_pessoal', titulo: t('exportar_pdf_pessoal'), nota: t('exportar_pdf_pessoal_nota'), cadeado: false},
        {formato: 'excel', titulo: t('exportar_excel'), nota: t('exportar_excel_nota'), cadeado: !A.aberto}],
      aFazer: t('exportar_a_fazer'), falhou: t('exportar_falhou'), partilhar: t('exportar_partilhar'), guardar: t('exportar_guardar'),
      fechar: t('exportar_fechar')});
  };

  // ── O relatório: secções de tabelas, as mesmas para o PDF e para a folha de cálculo ──
  // Uma célula é texto, ou {t: texto, v: valor, k: 'dur'|'eur'|'km'|'n'|'data'} (o valor vai tipado para a folha de cálculo).
  const cDur = ms => ({t: dur(ms), v: ms, k: 'dur'});
  const cEur = x => ({t: eur(x), v: x, k: 'eur'});
  const cKm = x => ({t: km(x), v: Math.round(x), k: 'km'});
  const cN = x => ({t: String(x), v: x, k: 'n'});
  const cData = ms => ({t: data(ms), v: ms, k: 'data'});
  const cDia = ms => ({t: diaSemana(ms) + ' ' + data(ms), v: ms, k: 'data'});
  const texto = c => c == null ? '' : typeof c === 'object' ? c.t : String(c);

  function seccaoRegistos(doc, P, ate, pessoal) {
    let lt = linhaTempo(registos(doc), ate).filter(a => a.fim > P.ini && a.ini < P.ate && a.tipo !== 'descanso');
    let porId = {};
    for (let r of registos(doc)) if (r && r.id) porId[r.id] = r;
    let linhas = lt.map(a => {
      let r = porId[a.id] || {}, l = [hora(Math.max(a.ini, P.ini)), a.aberto ? t('relatorio_a_decorrer') : hora(Math.min(a.fim, P.ate)), t('tipo_' + a.tipo),
        cDur(Math.min(a.fim, P.ate) - Math.max(a.ini, P.ini)), r.local || ''];
      if (pessoal) l.push(r.nota || '');
      return l;
    });
    let col = [t('relatorio_col_inicio'), t('relatorio_col_fim'), t('relatorio_col_tipo'), t('relatorio_col_duracao'), t('relatorio_col_onde')];
    if (pessoal) col.push(t('relatorio_col_nota'));
    return {titulo: t('relatorio_registos'), colunas: col, larguras: pessoal ? [1, 1, 2, 1.1, 2.2, 2] : [1, 1, 2, 1.1, 3], linhas, vazio: t('relatorio_sem_tempos')};
  }
  function seccaoTempos(doc, P, ate) {
    let lt = linhaTempo(registos(doc), ate), dias = {}, tot = {c: 0, o: 0, d: 0, p: 0};
    for (let a of lt) {
      if (a.tipo === 'descanso' || a.fim <= P.ini || a.ini >= P.ate) continue;
      for (let x = Math.max(a.ini, P.ini); x < Math.min(a.fim, P.ate);) {
        let d0 = inicioDia(x), y = Math.min(a.fim, P.ate, somarDias(d0, 1)), k = iso(d0);
        let D = dias[k] || (dias[k] = {d0, ini: null, fim: null, c: 0, o: 0, d: 0, p: 0});
        let L = y - x;
        if (a.tipo === 'conducao') D.c += L; else if (a.tipo === 'outro_trabalho') D.o += L; else if (a.tipo === 'disponibilidade') D.d += L;
        else if (a.tipo === 'pausa') D.p += L;
        if (a.tipo !== 'repouso' && a.tipo !== 'pausa') { if (D.ini == null) D.ini = x; D.fim = y; }
        x = y;
      }
    }
    let linhas = Object.keys(dias).sort().map(k => dias[k]).filter(D => D.ini != null).map(D => {
      tot.c += D.c; tot.o += D.o; tot.d += D.d; tot.p += D.p;
      return [cDia(D.d0), hora(D.ini), hora(D.fim), cDur(D.c), cDur(D.c + D.o), cDur(D.d), cDur(D.p)];
    });
    return {titulo: t('relatorio_tempos'), nota: t('relatorio_tempos_nota'),
      colunas: [t('relatorio_col_dia'), t('relatorio_col_inicio'), t('relatorio_col_fim'), t('tipo_conducao'), t('relatorio_col_trabalho'), t('tipo_disponibilidade'), t('tipo_pausa')],
      larguras: [2, 1, 1, 1.2, 1.2, 1.4, 1], linhas, vazio: t('relatorio_sem_tempos'),
      total: linhas.length ? [t('relatorio_total'), '', '', cDur(tot.c), cDur(tot.c + tot.o), cDur(tot.d), cDur(tot.p)] : null, soma: tot};
  }
  const TIPO_REPOUSO = {regular: 'relatorio_rep_regular', reduzido: 'relatorio_rep_reduzido', fracionado: 'relatorio_rep_fracionado', equipa: 'relatorio_rep_equipa'};
  function seccaoRepousos(A, P) {
    let linhas = A.jornadas.filter(j => j.repouso && j.repouso.ini < P.ate && j.repouso.fim > P.ini).map(j => {
      let r = j.repouso, tp = r.tipo === 'semanal' ? (r.dur >= 45 * H ? 'relatorio_rep_semanal' : 'relatorio_rep_semanal_reduzido') : TIPO_REPOUSO[r.tipo];
      return [dataCurta(r.ini) + ' ' + hora(r.ini), r.aberto ? t('relatorio_a_decorrer') : dataCurta(r.fim) + ' ' + hora(r.fim), cDur(r.dur), t(tp)];
    });
    return {titulo: t('relatorio_repousos'), nota: t('relatorio_repousos_nota'),
      colunas: [t('relatorio_col_inicio'), t('relatorio_col_fim'), t('relatorio_col_duracao'), t('relatorio_col_tipo')],
      larguras: [1.4, 1.4, 1, 2], linhas, vazio: t('relatorio_sem_repousos')};
  }
  function seccaoDias(A, P) {
    let linhas = A.jornadas.filter(j => j.conducao > 0 && j.ini < P.ate && (j.fim == null ? A.agora : j.fim) > P.ini).map(j => {
      let lim = j.alargada && j.alargada <= 2 ? 10 * H : 9 * H;
      let est = j.conducao > lim ? t('relatorio_dia_acima') : j.alargada ? t('relatorio_dia_alargado', j.alargada) : t('relatorio_dia_ok');
      return [cDia(inicioDia(j.ini)), hora(j.ini), cDur(j.conducao), cDur(lim), est];
    });
    return {titulo: t('relatorio_dias'), nota: t('relatorio_dias_nota'),
      colunas: [t('relatorio_col_dia'), t('relatorio_col_inicio'), t('tipo_conducao'), t('relatorio_col_limite'), t('relatorio_col_estado')],
      larguras: [2, 1, 1.2, 1, 2.4], linhas, vazio: t('relatorio_sem_dias')};
  }
  function seccaoViagens(doc, P) {
    let tot = 0;
    let linhas = viagensEm(doc, P.ini, P.ate).map(v => {
      let k = kmDaViagem(v);
      tot += k.km;
      let rota = [v.origem, v.destino].filter(Boolean).join(' → ') + (v.regresso ? ' → ' + v.regresso : '');
      let fim = v.estado === 'terminada';
      return [cData(viagemMs(v)), rota, v.matricula_trator || '', k.previstos ? {t: km(k.km) + ' *', v: Math.round(k.km), k: 'km'} : cKm(k.km),
        t(fim ? 'relatorio_terminada' : 'relatorio_a_decorrer')];
    });
    return {titulo: t('relatorio_viagens'), colunas: [t('relatorio_col_data'), t('relatorio_col_rota'), t('relatorio_col_camiao'), t('relatorio_col_km'), t('relatorio_col_estado')],
      larguras: [1.2, 4, 1.3, 1.1, 1.3], linhas, vazio: t('relatorio_sem_viagens'),
      total: linhas.length ? [t('relatorio_total'), '', '', cKm(tot), ''] : null, soma: tot};
  }
  const BOLSO = ['eu', 'pessoal'];   // pago_por dos gastos: 'eu' | 'empresa' | 'pessoal'
  const PAGO_POR = {eu: 'gasto_do_bolso', empresa: 'gasto_da_empresa', pessoal: 'gasto_pessoal'};
  function seccaoDespesas(doc, P, pessoal) {
    let porMoeda = {}, bolso = 0;
    // o PDF para a empresa deixa de fora as despesas pessoais
    let gs = arr(doc.gastos).filter(g => g && msDe(g.data) != null && msDe(g.data) >= P.ini && msDe(g.data) < P.ate && (pessoal || g.pago_por !== 'pessoal'))
      .sort((a, b) => msDe(a.data) - msDe(b.data));
    let linhas = gs.map(g => {
      let v = num(g.valor) || 0, moeda = g.moeda || 'EUR';
      porMoeda[moeda] = (porMoeda[moeda] || 0) + v;
      if (moeda === 'EUR' && BOLSO.includes(String(g.pago_por || '').toLowerCase())) bolso += v;
      let oque = g.tipo === 'abastecimento'
        ? [t('relatorio_abastecimento'), num(g.litros_a) != null ? numero(num(g.litros_a) + (num(g.litros_b) || 0), 2) + ' L' : ''].filter(Boolean).join(' · ')
        : g.descricao || (g.categoria ? t('categoria_' + g.categoria) : t('relatorio_despesa'));
      return [cData(msDe(g.data)), oque, [g.restaurante, g.local, g.pais].filter(Boolean).join(', '),
        moeda === 'EUR' ? cEur(v) : {t: numero(v, 2) + ' ' + moeda, v, k: 'n'}, PAGO_POR[g.pago_por] ? t(PAGO_POR[g.pago_por]) : '', cN(arr(g.anexos).length)];
    });
    let total = null, ms = Object.keys(porMoeda);
    if (linhas.length) total = [t('relatorio_total'), '', '', ms.length === 1 && ms[0] === 'EUR' ? cEur(porMoeda.EUR) : ms.map(m => numero(porMoeda[m], 2) + ' ' + m).join(' + '), '', ''];
    let S = {titulo: t('relatorio_gastos'), colunas: [t('relatorio_col_data'), t('relatorio_col_o_que'), t('relatorio_col_onde'), t('relatorio_col_valor'), t('relatorio_col_pago'), t('relatorio_col_fotos')],
      larguras: [1.1, 2.6, 2.4, 1.3, 1.2, 0.7], linhas, vazio: t('relatorio_sem_gastos'), total, soma: porMoeda.EUR || 0};
    if (pessoal && linhas.length) S.extra = [t('relatorio_total_eur_bolso'), '', '', cEur(bolso), '', ''];
    return S;
  }
  function seccaoAReceber(doc) {
    let linhas = arr(doc.fretes).filter(f => f && f.estado !== 'pago').map(f => [f.cliente || '', msDe(f.data) != null ? cData(msDe(f.data)) : '',
      (f.moeda || 'EUR') === 'EUR' ? cEur(num(f.valor) || 0) : {t: numero(num(f.valor) || 0, 2) + ' ' + f.moeda, v: num(f.valor) || 0, k: 'n'},
      msDe(f.vencimento) != null ? cData(msDe(f.vencimento)) : '', f.estado || '']);
    return {titulo: t('relatorio_clientes'), nota: t('relatorio_clientes_nota'),
      colunas: [t('relatorio_col_cliente'), t('relatorio_col_data'), t('relatorio_col_valor'), t('relatorio_col_ate'), t('relatorio_col_estado')],
      larguras: [2.5, 1.2, 1.3, 1.2, 1.5], linhas, vazio: t('relatorio_sem_a_receber')};
  }
  function seccaoFolha(doc, F, agora) {
    let c = fechoDe(doc, F.fimIso), k = contas(doc, F, c, agora);
    let linhas = k.linhas.map(l => [l.rotulo, l.detalhe, l.valor.indexOf('€') >= 0 ? {t: l.valor, v: num(l.valor.replace('€', '')), k: 'eur'} : l.valor]);
    let nota = (c ? t('folha_fechada_em', data(c.fechada_em || agora)) : t('folha_simulacao')) + (k.avisos.length ? ' ' + k.avisos.join(' ') : '');
    if (c && arr(c.camioes).length) for (let x of c.camioes) linhas.push([t('relatorio_conta_km_folha', x.matricula || '—'), km(x.inicio) + ' → ' + km(x.fim), cKm(x.fim - x.inicio)]);
    return {titulo: t('relatorio_folha_curta'), nota, colunas: [t('relatorio_col_o_que'), t('relatorio_col_de_que'), t('relatorio_col_valor')],
      larguras: [2, 3, 1.3], linhas, vazio: t('folha_sem_modelo'),
      total: (doc.perfil || {}).modelo_pagamento ? [t(c ? 'relatorio_total' : 'relatorio_total_simulado'), '', cEur(k.total)] : null};
  }

  // fichasDoPeriodo(doc, P, abertas): as fichas dos anexos das linhas do período: [{ficha, de, quando}].
  const ORIGEM = {gastos: ['relatorio_despesa', 'despesas'], viagens: ['relatorio_viagem', null], folhas: ['relatorio_folha_curta', null],
    fretes: ['relatorio_frete', 'a_receber'], compras: ['relatorio_compra', null], documentos_viagem: ['relatorio_viagem', null]};
  function fichasDoPeriodo(doc, P, abertas) {
    let out = [], vistos = {};
    for (let nome of Object.keys(doc)) {
      if (!Array.isArray(doc[nome]) || nome === 'registos') continue;
      let o = ORIGEM[nome] || ['relatorio_anexo', null];
      if (o[1] && !abertas.includes(o[1])) continue;
      for (let r of doc[nome]) {
        if (!r || typeof r !== 'object' || !Array.isArray(r.anexos)) continue;
        let q = msDe(r.data != null ? r.data : r.partida != null ? r.partida : r.periodo_fim != null ? r.periodo_fim : r.quando);
        if (q == null || q < P.ini || q >= P.ate) continue;
        for (let f of r.anexos) if (f && f.id && !vistos[f.id]) { vistos[f.id] = 1; out.push({ficha: f, de: t(o[0]) + ' · ' + data(q), quando: q}); }
      }
    }
    return out.sort((a, b) => a.quando - b.quando);
  }
  const eFoto = f => /^image\//.test(String(f.tipo || ''));

  // relatorio(doc, chave, formato, agora, conta): o modelo do relatório, ou {erro}.
  function relatorio(doc, chave, formato, agora, conta) {
    let P = periodoDaChave(doc, chave, agora);
    if (!P) return {erro: t('exportar_falhou')};
    let A0 = acesso(conta, agora);
    if (qualCadeado(P.tipo, formato) && !A0.aberto) return {erro: t('cadeado_titulo')};
    let abertas = A0.aberto ? FECHADAS.slice() : [], pessoal = formato === 'pdf_pessoal', p = doc.perfil || {};
    let ate = Math.min(P.ate, agora), A = analisar(doc, ate, null, null, somarDias(P.ini, -14));
    let rotPer = P.tipo === 'dia' ? diaSemana(P.ini) + ' ' + data(P.ini) : periodoTexto(P.ini, P.fimDia);
    let titulo = t(P.tipo === 'dia' ? 'relatorio_titulo_dia' : P.tipo === 'semana' ? (P.duas ? 'relatorio_duas_semanas' : 'relatorio_titulo_semana')
      : P.tipo === 'quinzena' ? 'relatorio_titulo_quinzena' : P.tipo === 'folha' ? 'relatorio_folha' : 'relatorio_titulo', rotPer);
    if (P.tipo === 'mes') titulo = t('relatorio_titulo', t('relatorio_mes', mesNome(P.ini), new Date(P.ini).getFullYear()));
    if (pessoal) titulo = t('relatorio_pessoal_titulo', titulo);
    let S = [];
    if (P.tipo === 'folha') S.push(seccaoFolha(doc, P.folha, agora));
    let tempos = seccaoTempos(doc, P, ate);
    S.push(P.tipo === 'dia' ? seccaoRegistos(doc, P, ate, pessoal) : tempos);
    S.push(seccaoRepousos(A, P));
    if (abertas.includes('conducao_dias')) S.push(seccaoDias(A, P));
    let viagens = seccaoViagens(doc, P);
    S.push(viagens);
    let desp = null;
    if (abertas.includes('despesas')) S.push(desp = seccaoDespesas(doc, P, pessoal));
    if (abertas.includes('a_receber') && p.autonomo === true) S.push(seccaoAReceber(doc));
    if (P.tipo === 'mes' && p.modelo_pagamento) S.push(seccaoFolha(doc, periodoEm(p, P.fimDia), agora));
    if (abertas.includes('resumo')) {
      let dias = diasComTrabalho(doc, P.ini, P.ate, agora).length;
      let linhas = [[t('tipo_conducao'), cDur(tempos.soma.c)], [t('relatorio_col_trabalho'), cDur(tempos.soma.c + tempos.soma.o)],
        [t('tipo_disponibilidade'), cDur(tempos.soma.d)], [t('relatorio_dias_curto'), cN(dias)], [t('relatorio_viagens'), cN(viagens.linhas.length)],
        [t('relatorio_col_km'), cKm(viagens.soma)]];
      if (desp) linhas.push([t('relatorio_gastos'), cEur(desp.soma)]);
      S.unshift({titulo: t('relatorio_resumo'), colunas: [t('relatorio_col_o_que'), t('relatorio_col_valor')], larguras: [3, 2], linhas, vazio: ''});
    }
    let fichas = fichasDoPeriodo(doc, P, abertas);
    let fora = fichas.filter(f => !eFoto(f.ficha));
    if (fora.length) S.push({titulo: t('relatorio_ficheiros_fora'), nota: t('relatorio_ficheiros_fora_nota'),
      colunas: [t('relatorio_col_ficheiro'), t('relatorio_col_de_que')], larguras: [3, 2], linhas: fora.map(f => [f.ficha.nome || f.ficha.id, f.de]), vazio: ''});
    let faltam = FECHADAS.filter(x => !abertas.includes(x) && (x !== 'a_receber' || p.autonomo === true));
    let sub = [p.nome || '', rotPer].filter(Boolean).join(' · ');
    let rodape = t('relatorio_rodape', data(agora) + ' ' + hora(agora)) + ' · ' +
      (conta && conta.ligado === true ? t('rodape_nuvem', conta.email || '') : t('rodape_local'));
    if (registos(doc).some(r => r && r.fonte === 'tacografo')) rodape += ' · ' + t('rodape_tacografo');
    return {P, titulo, sub, seccoes: S, fotos: formato === 'excel' ? [] : fichas.filter(f => eFoto(f.ficha)),
      aviso: faltam.length ? t('cadeado_simulado', faltam.map(x => t('cadeado_' + x).toLowerCase()).join(', ')) : '', rodape,
      nome: 'welvoto-' + (pessoal ? t('relatorio_pessoal_ficheiro') + '-' : '') + P.tipo + '-' + iso(P.ini)};
  }

  TC.fotosDoExportar = function (documento, chave, formato, agora, conta) {
    if (formato === 'excel') return '[]';
    let R = relatorio(ler(documento), chave, formato, agora, conta);
    return JSON.stringify(R.erro ? [] : R.fotos.slice(0, 60).map(f => ({id: f.ficha.id})));
  };

  // ── Bytes: base64, texto em WinAnsi (as fontes base do PDF) e UTF-8 ──
  const B64 = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/';
  function emBase64(s) {
    let out = [], i = 0;
    for (; i + 2 < s.length; i += 3) {
      let n = (s.charCodeAt(i) << 16) | (s.charCodeAt(i + 1) << 8) | s.charCodeAt(i + 2);
      out.push(B64[n >> 18 & 63] + B64[n >> 12 & 63] + B64[n >> 6 & 63] + B64[n & 63]);
    }
    if (i < s.length) {
      let n = s.charCodeAt(i) << 16 | (i + 1 < s.length ? s.charCodeAt(i + 1) << 8 : 0);
      out.push(B64[n >> 18 & 63] + B64[n >> 12 & 63] + (i + 1 < s.length ? B64[n >> 6 & 63] : '=') + '=');
    }
    return out.join('');
  }
  const utf8 = s => unescape(encodeURIComponent(s));
  const CP1252 = {'€': 128, '‚': 130, 'ƒ': 131, '„': 132, '…': 133, '†': 134, '‡': 135, 'ˆ': 136, '‰': 137, 'Š': 138, '‹': 139, 'Œ': 140,
    'Ž': 142, '‘': 145, '’': 146, '“': 147, '”': 148, '•': 149, '–': 150, '—': 151, '˜': 152, '™': 153, 'š': 154, '›': 155, 'œ': 156, 'ž': 158, 'Ÿ': 159};
  const TRANSLIT = {'Ł': 'L', 'ł': 'l', 'Đ': 'D', 'đ': 'd', 'ı': 'i', 'Ħ': 'H', 'ħ': 'h'};
  function base(c) { if (TRANSLIT[c]) return TRANSLIT[c]; try { let b = c.normalize('NFD')[0]; return b.charCodeAt(0) < 128 ? b : null; } catch (e) { return null; } }
  function winAnsi(s) {
    let out = '';
    s = String(s);
    for (let i = 0; i < s.length; i++) {
      let c = s[i], k = c.charCodeAt(0);
      if (k >= 32 && k < 127 || k >= 160 && k < 256) out += c;
      else if (CP1252[c]) out += String.fromCharCode(CP1252[c]);
      else if (c === '→') out += '->';
      else if (c === '\u202f' || c === '\t') out += ' ';
      else if (k >= 32) out += base(c) || '?';
    }
    return out;
  }
  // larguras da Helvetica e da Helvetica-Bold (1/1000 do corpo), de 32 a 126
  const HELV = [278,278,355,556,556,889,667,191,333,333,389,584,278,333,278,278,556,556,556,556,556,556,556,556,556,556,278,278,584,584,584,556,
    1015,667,667,722,722,667,611,778,722,278,500,667,556,833,722,778,667,778,722,667,611,722,667,944,667,667,611,278,278,278,469,556,333,
    556,556,500,556,556,278,556,556,222,222,500,222,833,556,556,556,556,333,500,278,556,500,722,500,500,500,334,260,334,584];
  const HELVB = [278,333,474,556,556,889,722,238,333,333,389,584,278,333,278,278,556,556,556,556,556,556,556,556,556,556,333,333,584,584,584,611,
    975,722,722,722,722,667,611,778,722,278,556,722,611,833,722,778,667,778,722,667,611,722,667,944,667,667,611,333,278,333,584,556,333,
    556,611,556,611,556,333,611,611,278,278,556,278,889,611,611,611,611,389,556,333,611,556,778,556,556,500,389,280,389,584];
  function largura(s, negrito, corpo) {
    let tab = negrito ? HELVB : HELV, w = 0;
    for (let i = 0; i < s.length; i++) {
      let k = s.charCodeAt(i);
      if (k >= 32 && k < 127) w += tab[k - 32];
      else if (k === 128 || k === 150) w += 556; else if (k === 133 || k === 151) w += 1000; else if (k === 183 || k === 160) w += 278;
      else if (k >= 192) { let b = base(String.fromCharCode(k)); w += b ? tab[b.charCodeAt(0) - 32] : 556; } else w += 500;
    }
    return w * corpo / 1000;
  }
  // partir(texto, largura, negrito, corpo, max): as linhas (em WinAnsi) que cabem; a última leva "…" se cortada.
  function partir(s, w, negrito, corpo, max) {
    let palavras = winAnsi(s).split(' '), linhas = [], cur = '';
    for (let p of palavras) {
      let x = cur ? cur + ' ' + p : p;
      if (largura(x, negrito, corpo) <= w) { cur = x; continue; }
      if (cur) linhas.push(cur);
      cur = p;
      while (largura(cur, negrito, corpo) > w && cur.length > 1) {
        let n = cur.length;
        while (n > 1 && largura(cur.slice(0, n), negrito, corpo) > w) n--;
        linhas.push(cur.slice(0, n));
        cur = cur.slice(n);
      }
    }
    if (cur || !linhas.length) linhas.push(cur);
    if (linhas.length > max) {
      linhas = linhas.slice(0, max);
      let u = linhas[max - 1];
      while (u && largura(u + '\u0085', negrito, corpo) > w) u = u.slice(0, -1);
      linhas[max - 1] = u + '\u0085';
    }
    return linhas;
  }
  const esc = s => s.replace(/\\/g, '\\\\').replace(/\(/g, '\\(').replace(/\)/g, '\\)');
  const f2 = x => (Math.round(x * 100) / 100).toString();

  // ── PDF 1.4, A4, fontes base; as fotos entram como JPEG (DCTDecode) pelas partes {foto: id} ──
  function fazerPdf(R, pedido) {
    const LW = 595.28, LH = 841.89, M = 40, W = LW - 2 * M, BAIXO = 48;
    let paginas = [], pg = null, y = 0, imagens = [];
    let nova = () => { pg = {ops: [], imgs: []}; paginas.push(pg); y = LH - M; };
    let cabe = h => { if (!pg || y - h < BAIXO) { nova(); return false; } return true; };
    let txt = (x, yy, s, negrito, corpo, cinza) => pg.ops.push((cinza != null ? f2(cinza) + ' g ' : '') + 'BT /' + (negrito ? 'F2' : 'F1') + ' ' + corpo + ' Tf ' +
      f2(x) + ' ' + f2(yy) + ' Td (' + esc(s) + ') Tj ET' + (cinza != null ? ' 0 g' : ''));
    let paragrafo = (s, negrito, corpo, cinza, antes) => {
      for (let l of partir(s, W, negrito, corpo, 40)) { cabe(corpo * 1.35); y -= corpo * 1.35; txt(M, y, l, negrito, corpo, cinza); }
      y -= antes || 0;
    };
    nova();
    paragrafo(R.titulo, true, 16, null, 2);
    if (R.sub) paragrafo(R.sub, false, 10, 0.35, 4);
    if (R.aviso) paragrafo(R.aviso, false, 8.5, 0.45, 4);
    for (let S of R.seccoes) {
      let soma = S.larguras.reduce((a, b) => a + b, 0), xs = [], x = M;
      for (let w of S.larguras) { xs.push({x, w: w / soma * W}); x += w / soma * W; }
      let cabecalho = () => {
        cabe(14); pg.ops.push('0.92 g ' + f2(M) + ' ' + f2(y - 13) + ' ' + f2(W) + ' 13 re f 0 g');
        S.colunas.forEach((c, i) => txt(xs[i].x + 2, y - 9.5, partir(c, xs[i].w - 4, true, 7.5, 1)[0], true, 7.5));
        y -= 13;
      };
      let linha = (l, negrito) => {
        let cel = l.map((c, i) => partir(texto(c), xs[i].w - 4, negrito, 8, 3)), n = Math.max.apply(null, cel.map(c => c.length)), h = n * 10 + 3;
        if (!cabe(h)) cabecalho();
        cel.forEach((ls, i) => ls.forEach((s, j) => {
          let dx = l[i] && typeof l[i] === 'object' && l[i].k !== 'data' ? xs[i].w - 2 - largura(s, negrito, 8) : 2;
          txt(xs[i].x + dx, y - 9 - j * 10, s, negrito, 8);
        }));
        y -= h;
        pg.ops.push('0.85 G 0.4 w ' + f2(M) + ' ' + f2(y) + ' m ' + f2(M + W) + ' ' + f2(y) + ' l S');
      };
      cabe(60); y -= 10;
      paragrafo(S.titulo, true, 12, null, 1);
      if (S.nota) paragrafo(S.nota, false, 8, 0.4, 2);
      if (!S.linhas.length) { paragrafo(S.vazio, false, 9, 0.4, 2); continue; }
      cabecalho();
      for (let l of S.linhas) linha(l, false);
      if (S.total) linha(S.total, true);
      if (S.extra) linha(S.extra, true);
    }
    let fotos = R.fotos.filter(f => pedido && pedido[f.ficha.id] && num(pedido[f.ficha.id].tamanho) > 0);
    if (fotos.length) {
      cabe(60); y -= 10;
      paragrafo(t('relatorio_anexos'), true, 12, null, 4);
      for (let f of fotos) {
        let info = pedido[f.ficha.id], lw = num(info.largura) || 1, lh = num(info.altura) || 1;
        let e = Math.min(W / lw, 330 / lh), w = lw * e, h = lh * e;
        cabe(h + 24);
        let nome = 'Im' + (imagens.length + 1);
        imagens.push({nome, id: f.ficha.id, largura: Math.round(lw), altura: Math.round(lh), tamanho: Math.round(num(info.tamanho))});
        pg.imgs.push(imagens.length - 1);
        y -= h;
        pg.ops.push('q ' + f2(w) + ' 0 0 ' + f2(h) + ' ' + f2(M) + ' ' + f2(y) + ' cm /' + nome + ' Do Q');
        y -= 11;
        txt(M, y, partir(f.de + ' · ' + (f.ficha.nome || ''), W, false, 8, 1)[0], false, 8, 0.35);
        y -= 10;
      }
    }
    // os objetos: 1 catálogo, 2 páginas, 3 e 4 fontes, 5 informação, as imagens, e por página a página e o conteúdo
    let partes = [], pos = 0, bocado = '', offs = [];
    let por = s => { bocado += s; pos += s.length; };
    let largar = () => { if (bocado) partes.push({b: emBase64(bocado)}); bocado = ''; };
    let obj = (n, corpo) => { offs[n] = pos; por(n + ' 0 obj\n' + corpo + '\nendobj\n'); };
    let nImg = 6, nPag = 6 + imagens.length, total = nPag + 2 * paginas.length;
    por('%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n');
    obj(1, '<< /Type /Catalog /Pages 2 0 R >>');
    obj(2, '<< /Type /Pages /Count ' + paginas.length + ' /Kids [' + paginas.map((p, i) => (nPag + 2 * i) + ' 0 R').join(' ') + '] >>');
    obj(3, '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>');
    obj(4, '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>');
    obj(5, '<< /Title (' + esc(winAnsi(R.titulo)) + ') /Producer (WelvoTo) /Creator (WelvoTo) >>');
    imagens.forEach((im, i) => {
      offs[nImg + i] = pos;
      por((nImg + i) + ' 0 obj\n<< /Type /XObject /Subtype /Image /Width ' + im.largura + ' /Height ' + im.altura +
        ' /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ' + im.tamanho + ' >>\nstream\n');
      largar();
      partes.push({foto: im.id});
      pos += im.tamanho;
      por('\nendstream\nendobj\n');
    });
    paginas.forEach((p, i) => {
      let rodape = 'BT /F1 7 Tf 0.45 g ' + f2(M) + ' 28 Td (' + esc(partir(R.rodape, W - 80, false, 7, 1)[0]) + ') Tj ET';
      let pagTxt = winAnsi(t('relatorio_pagina', i + 1, paginas.length));
      rodape += ' BT /F1 7 Tf ' + f2(LW - M - largura(pagTxt, false, 7)) + ' 28 Td (' + esc(pagTxt) + ') Tj ET 0 g';
      let conteudo = p.ops.join('\n') + '\n' + rodape + '\n';
      let xo = p.imgs.length ? ' /XObject << ' + p.imgs.map(k => '/' + imagens[k].nome + ' ' + (nImg + k) + ' 0 R').join(' ') + ' >>' : '';
      obj(nPag + 2 * i, '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ' + LW + ' ' + LH + '] /Resources << /Font << /F1 3 0 R /F2 4 0 R >>' + xo +
        ' >> /Contents ' + (nPag + 2 * i + 1) + ' 0 R >>');
      obj(nPag + 2 * i + 1, '<< /Length ' + conteudo.length + ' >>\nstream\n' + conteudo + 'endstream');
    });
    let xref = pos, tab = 'xref\n0 ' + total + '\n0000000000 65535 f \n';
    for (let n = 1; n < total; n++) tab += String(offs[n]).padStart(10, '0') + ' 00000 n \n';
    por(tab + 'trailer\n<< /Size ' + total + ' /Root 1 0 R /Info 5 0 R >>\nstartxref\n' + xref + '\n%%EOF\n');
    largar();
    return partes;
  }

  // ── Folha de cálculo: XML Spreadsheet 2003 (abre no Excel e no LibreOffice), uma folha por secção ──
  function fazerFolhaDeCalculo(R) {
    let x = s => String(s).replace(/[\u0000-\u0008\u000b\u000c\u000e-\u001f]/g, '').replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
    let celula = (c, estilo) => {
      let st = estilo ? ' ss:StyleID="' + estilo + '"' : '';
      if (c && typeof c === 'object' && typeof c.v === 'number' && isFinite(c.v)) {
        if (c.k === 'data') {
          let d = new Date(c.v);
          return '<Cell ss:StyleID="' + (estilo === 'tot' ? 'tot' : 'data') + '"><Data ss:Type="DateTime">' + iso(c.v) + 'T' + p2(d.getHours()) + ':' + p2(d.getMinutes()) + ':00.000</Data></Cell>';
        }
        let v = c.k === 'dur' ? c.v / DIA : c.v, e = {dur: 'dur', eur: 'eur', km: 'int', n: 'num'}[c.k] || 'num';
        return '<Cell ss:StyleID="' + (estilo === 'tot' ? e + 'T' : e) + '"><Data ss:Type="Number">' + (Math.round(v * 1e9) / 1e9) + '</Data></Cell>';
      }
      return '<Cell' + st + '><Data ss:Type="String">' + x(texto(c)) + '</Data></Cell>';
    };
    let linha = (l, estilo) => '<Row>' + l.map(c => celula(c, estilo)).join('') + '</Row>\n';
    let nomes = {}, folhasX = '';
    for (let S of R.seccoes) {
      let n = S.titulo.replace(/[\[\]:*?\/\\]/g, ' ').slice(0, 28).trim() || 'Folha', k = n, i = 2;
      while (nomes[k]) k = n.slice(0, 26) + ' ' + i++;
      nomes[k] = 1;
      folhasX += '<Worksheet ss:Name="' + x(k) + '"><Table>\n' + S.larguras.map(w => '<Column ss:Width="' + Math.round(w * 55) + '"/>').join('') + '\n' +
        '<Row><Cell ss:StyleID="tit"><Data ss:Type="String">' + x(S.titulo) + '</Data></Cell></Row>\n' +
        '<Row><Cell><Data ss:Type="String">' + x(R.titulo + (R.sub ? ' · ' + R.sub : '')) + '</Data></Cell></Row>\n' +
        (S.nota ? '<Row><Cell><Data ss:Type="String">' + x(S.nota) + '</Data></Cell></Row>\n' : '') + '<Row/>\n' +
        linha(S.colunas, 'cab') + (S.linhas.length ? S.linhas.map(l => linha(l)).join('') : linha([S.vazio])) +
        (S.total ? linha(S.total, 'tot') : '') + (S.extra ? linha(S.extra, 'tot') : '') + '</Table></Worksheet>\n';
    }
    let estilo = (id, nf, negrito) => '<Style ss:ID="' + id + '">' + (negrito ? '<Font ss:Bold="1"/>' : '') + (nf ? '<NumberFormat ss:Format="' + x(nf) + '"/>' : '') + '</Style>';
    let fmts = {dur: '[h]:mm', eur: '#,##0.00\\ "€"', int: '#,##0', num: '#,##0.##', data: 'Short Date'};
    let estilos = '<Style ss:ID="Default" ss:Name="Normal"><Font ss:FontName="Calibri" ss:Size="11"/></Style>' +
      '<Style ss:ID="tit"><Font ss:Bold="1" ss:Size="14"/></Style><Style ss:ID="cab"><Font ss:Bold="1"/><Interior ss:Color="#E8E8E8" ss:Pattern="Solid"/></Style>' +
      '<Style ss:ID="tot"><Font ss:Bold="1"/></Style>' + Object.keys(fmts).map(k => estilo(k, fmts[k]) + estilo(k + 'T', fmts[k], true)).join('');
    let xml = '<?xml version="1.0" encoding="UTF-8"?>\n<?mso-application progid="Excel.Sheet"?>\n' +
      '<Workbook xmlns="urn:schemas-microsoft-com:office:spreadsheet" xmlns:o="urn:schemas-microsoft-com:office:office" ' +
      'xmlns:x="urn:schemas-microsoft-com:office:excel" xmlns:ss="urn:schemas-microsoft-com:office:spreadsheet">\n' +
      '<DocumentProperties xmlns="urn:schemas-microsoft-com:office:office"><Title>' + x(R.titulo) + '</Title><Author>WelvoTo</Author></DocumentProperties>\n' +
      '<Styles>' + estilos + '</Styles>\n' + folhasX + '</Workbook>\n';
    return [{b: emBase64(utf8(xml))}];
  }

  // O resultado da última exportação fica no isolado: TC.exportado() devolve-o (num isolado novo, um erro).
  let exportacao = null;
  TC.exportar = function (documento, chave, formato, pedido, agora, conta) {
    exportacao = null;
    try {
      let R = relatorio(ler(documento), chave, formato, agora, conta);
      if (R.erro) { exportacao = {erro: R.erro}; return JSON.stringify(exportacao); }
      let excel = formato === 'excel';
      exportacao = {nome: R.nome + (excel ? '.xls' : '.pdf'), partes: excel ? fazerFolhaDeCalculo(R) : fazerPdf(R, pedido || {}),
        mime: excel ? 'application/vnd.ms-excel' : 'application/pdf', titulo: R.titulo, pronto: ''};
      exportacao.pronto = t('exportar_pronto', exportacao.nome);
    } catch (e) {
      exportacao = {erro: t('exportar_falhou') + ' (' + e + ')'};
    }
    return JSON.stringify({ok: !exportacao.erro});
  };
  TC.exportado = function () { return JSON.stringify(exportacao || {erro: t('exportar_falhou')}); };
})();
// ══ fim: Folha, exportar e plano ══

// ══ Rota ══
// A Rota (ui/rota/RotaModelo.kt, carro/): a rota da viagem em curso, pedida à nuvem com as paragens
// no mapa (e com ADR quando a viagem leva mercadorias perigosas); as áreas e os pontos da estrada à
// frente; onde parar para a pausa ou o repouso com o tempo de condução que resta (analisar/proximos);
// os avisos da faixa da estrada.
// No documento: viagens[].lugares = {<origem|destino|id da paragem>: {texto, lat, lng, nome, pais}}
// (TC.rotaGeo; só vale enquanto `texto` for o nome da etapa). A rota pedida e os bocados de estrada
// lidos ficam na memória do isolado, marcados com a versão de RotaModelo: uma versão diferente
// responde {"recarregar":true} e o RotaModelo manda tudo outra vez (TC.rotaCarregar).
// A rota da nuvem: {linha: [{lat, lng, km}] (ou [lat, lng]), km, duracao (s)?, fonte, altitude} mais o
// que o RotaModelo lhe junta {chave, viagem_id, pedida, de, destinos}.
(function () {
  const PEDACO = 50;          // km de rota em cada bocado de estrada lido
  const HORIZONTE = 500;      // km à frente que se leem
  const FRENTE = 150;         // km à frente no cartão "Na estrada à frente"
  const FAIXA = 20;           // km à frente que sobem à faixa da estrada
  const VELOCIDADE = 70;      // km/h de média quando a rota não traz a duração
  const ALTURA = 4.0, PESO = 40;   // o camião com que o RotaModelo lê as estradas (CAMIAO_ALTURA, CAMIAO_PESO)
  const FRESCA = 5 * MIN;     // idade máxima da posição
  const FORA = 5;             // km fora da rota a partir dos quais se pede outra
  const RECARREGAR = JSON.stringify({recarregar: true});

  let cache = {versao: null, rota: null, lidos: [], naRota: null};

  let txt = x => x == null ? '' : String(x).trim();
  let norm = s => txt(s).toLowerCase();
  let num = x => typeof x === 'number' && isFinite(x);
  let porKm = (a, b) => a.km - b.km;
  let kmTexto = k => (k < 10 ? numero(k, 1) : numero(Math.round(k))) + ' km';

  // ── Geometria ──
  function ponto(p) {
    if (Array.isArray(p)) return num(p[0]) && num(p[1]) ? {lat: p[0], lng: p[1]} : null;
    if (!p || typeof p !== 'object') return null;
    let lng = num(p.lng) ? p.lng : p.lon;
    return num(p.lat) && num(lng) ? {lat: p.lat, lng} : null;
  }
  function distKm(a, b) {
    let r = Math.PI / 180, dLat = (b.lat - a.lat) * r, dLng = (b.lng - a.lng) * r;
    let h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.pow(Math.sin(dLng / 2), 2);
    return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
  }
  // linhaDe(rota): a linha da rota [{lat, lng, km desde o início}] (os km contam-se se faltarem).
  function linhaDe(rota) {
    let out = [];
    for (let p of (rota && Array.isArray(rota.linha) ? rota.linha : [])) {
      let q = ponto(p), ant = out[out.length - 1];
      if (!q) continue;
      q.km = p && num(p.km) ? p.km : ant ? ant.km + distKm(ant, q) : 0;
      out.push(q);
    }
    return out;
  }
  // projetar(linha, p): onde p cai na rota: {km ao longo dela, fora: km de distância a ela}.
  function projetar(linha, p) {
    let melhor = null;
    for (let i = 0; i + 1 < linha.length; i++) {
      let a = linha[i], b = linha[i + 1], c = 111.32 * Math.cos(a.lat * Math.PI / 180);
      let bx = (b.lng - a.lng) * c, by = (b.lat - a.lat) * 110.57, px = (p.lng - a.lng) * c, py = (p.lat - a.lat) * 110.57;
      let l2 = bx * bx + by * by, u = l2 ? Math.max(0, Math.min(1, (px * bx + py * by) / l2)) : 0;
      let d = Math.sqrt(Math.pow(px - u * bx, 2) + Math.pow(py - u * by, 2));
      if (!melhor || d < melhor.fora) melhor = {km: a.km + u * (b.km - a.km), fora: d};
    }
    return melhor || (linha.length ? {km: 0, fora: distKm(linha[0], p)} : null);
  }
  function pontoEm(linha, km) {
    for (let i = 0; i + 1 < linha.length; i++) {
      let a = linha[i], b = linha[i + 1];
      if (km <= b.km || i + 2 === linha.length) {
        let u = b.km > a.km ? Math.max(0, Math.min(1, (km - a.km) / (b.km - a.km))) : 0;
        return {lat: a.lat + u * (b.lat - a.lat), lng: a.lng + u * (b.lng - a.lng)};
      }
    }
    return linha[0];
  }
  // margem(rota): até quantos km da linha uma área ainda está na rota (a linha reta do servidor sem
  // estradas só dá a direção: mais folga).
  let margem = rota => rota.fonte === 'linha_reta' ? 15 : 3;
  // velocidade(rota, linha): km/h de média, pela duração da rota quando a traz.
  function velocidade(rota, linha) {
    let km = linha.length ? linha[linha.length - 1].km : 0;
    return num(rota.duracao) && rota.duracao > 0 && km > 0 ? km / (rota.duracao / 3600) : VELOCIDADE;
  }
  // pedacos(rota, linha): a rota aos bocados de PEDACO km, cada um com a caixa {s, n, o, e} que o cobre (e a margem).
  function pedacos(rota, linha) {
    let total = linha.length ? linha[linha.length - 1].km : 0, m = margem(rota), out = [];
    for (let de = 0; de < total; de += PEDACO) {
      let ate = Math.min(total, de + PEDACO);
      let pts = [pontoEm(linha, de), pontoEm(linha, ate)].concat(linha.filter(p => p.km > de && p.km < ate));
      let lats = pts.map(p => p.lat), lngs = pts.map(p => p.lng);
      let s = Math.min.apply(null, lats), n = Math.max.apply(null, lats), o = Math.min.apply(null, lngs), e = Math.max.apply(null, lngs);
      let dLat = m / 110.57, dLng = m / (111.32 * Math.max(0.2, Math.cos((s + n) / 2 * Math.PI / 180)));
      out.push({caixa: {s: s - dLat, n: n + dLat, o: o - dLng, e: e + dLng}, de, ate});
    }
    return out;
  }

  // ── A viagem ──
  // etapasRota(v): origem, paragens e destino com nome, pela ordem: {chave, nome, rotulo, lugar|null, feita}.
  function etapasRota(v) {
    let lug = v.lugares && typeof v.lugares === 'object' ? v.lugares : {}, feitas = v.etapas && typeof v.etapas === 'object' ? v.etapas : {};
    let out = [{chave: 'origem', nome: txt(v.origem), rotulo: t('viagem_partida')}];
    for (let p of (Array.isArray(v.paragens) ? v.paragens : [])) if (p && p.id) out.push({chave: p.id, nome: txt(p.nome), rotulo: t('viagem_cliente_' + (p.tipo || 'descarga'))});
    out.push({chave: 'destino', nome: txt(v.destino), rotulo: t(['passageiros_regular', 'passageiros_ocasional'].includes(v.tipo) ? 'viagem_fim_servico' : 'viagem_descarga')});
    return out.filter(e => e.nome).map(e => {
      let g = lug[e.chave], q = g && norm(g.texto) === norm(e.nome) ? ponto(g) : null;
      if (q) Object.assign(q, {nome: txt(g.nome), pais: txt(g.pais)});
      return Object.assign(e, {lugar: q, feita: num(feitas[e.chave])});
    });
  }
  // plano(doc, ctx): a viagem em curso e o que a sua rota precisa: as etapas por fazer, os destinos no
  // mapa, a posição (se recente), o ponto de partida (a posição, senão a origem) e a chave da rota.
  function plano(doc, ctx) {
    let v = viagemAtual(doc);
    if (!v) return null;
    let es = etapasRota(v), orig = es.find(e => e.chave === 'origem') || null;
    let pend = es.filter(e => e.chave !== 'origem' && !e.feita);
    let destinos = pend.filter(e => e.lugar).map(e => ({chave: e.chave, nome: e.nome, lat: e.lugar.lat, lng: e.lugar.lng}));
    let pos = ctx && ponto(ctx.posicao);
    let aqui = pos && (!num(ctx.posicao.t) || !num(ctx.agora) || ctx.agora - ctx.posicao.t <= FRESCA) ? pos : null;
    let de = aqui || (orig && orig.lugar ? {lat: orig.lugar.lat, lng: orig.lugar.lng} : null);
    let chave = JSON.stringify([v.id, v.adr === true, destinos.map(d => [d.chave, +d.lat.toFixed(4), +d.lng.toFixed(4)])]);
    return {v, es, orig, pend, destinos, aqui, de, chave};
  }
  let rotaDe = v => cache.rota && cache.rota.viagem_id === v.id ? cache.rota : null;

  // naRota(rota, linha): as áreas (e os postos para pesados) e os pontos da estrada dos bocados lidos, postos
  // na rota (km ao longo dela), sem repetidos e sem os que ficam longe da linha. Guardado até a cache mudar.
  function naRota(rota, linha) {
    if (cache.naRota) return cache.naRota;
    let m = margem(rota), vistos = {}, r = {areas: [], pontos: []};
    let juntar = (x, k) => {
      let q = x && ponto({lat: x.latitude, lng: x.longitude});
      if (!q || vistos[k + x.id]) return;
      vistos[k + x.id] = true;
      let pr = projetar(linha, q);
      if (!pr || pr.fora > m) return;
      let o = Object.assign({}, x, {lat: q.lat, lng: q.lng, km: pr.km});
      if (k === 'a' || x.tipo === 'posto') r.areas.push(o); else r.pontos.push(o);
    };
    for (let l of cache.lidos) {
      for (let a of (Array.isArray(l.areas) ? l.areas : [])) juntar(a, 'a');
      for (let p of (Array.isArray(l.pontos) ? l.pontos : [])) juntar(p, 'p');
    }
    r.areas.sort(porKm);
    r.pontos.sort(porKm);
    return (cache.naRota = r);
  }

  const SERVICOS = {duche: 'duche', duches: 'duche', restaurante: 'restaurante', wc: 'wc'};
  // areaVista(a, km0): uma área como a desenham RotaEcra e PararEcra.
  function areaVista(a, km0) {
    let posto = a.tipo === 'posto', d = Math.max(0, a.km - km0), etq = [];
    let bomba = posto || (Array.isArray(a.servicos) && a.servicos.includes('combustivel'));
    etq.push(t(posto ? 'rota_tipo_posto_pesados' : a.tipo === 'parque' ? 'rota_tipo_parque' : a.tipo === 'repouso' ? 'rota_tipo_repouso' : 'rota_tipo_servico'));
    if (a.pago === true) etq.push(t('rota_etq_pago')); else if (a.pago === false) etq.push(t('rota_etq_gratis'));
    if (a.vigiado === true) etq.push(t('rota_etq_vigiado'));
    if (num(a.lugares)) etq.push(t('rota_etq_lugares', a.lugares));
    for (let s of (Array.isArray(a.servicos) ? a.servicos : [])) if (SERVICOS[s]) etq.push(t('rota_servico_' + SERVICOS[s]));
    if (a.gasoleo_pesados === true) etq.push(t('rota_etq_pesados'));
    if (a.adblue === true) etq.push(t('rota_etq_adblue'));
    if (txt(a.sentido) && a.sentido !== 'ambos') etq.push(t('rota_etq_sentido', txt(a.sentido)));
    if (txt(a.horario)) etq.push(txt(a.horario));
    return {icone: bomba ? 'bomba' : 'parque', nome: txt(a.nome) || etq[0], detalhe: etq.join(' · '),
      lat: a.lat, lng: a.lng, dist: kmTexto(d), km: Math.round(d * 10) / 10};
  }
  // avisoDoPonto(p, km0): o aviso de um ponto da estrada: os limites de altura e de peso abaixo dos do
  // camião (graves) e as descidas e subidas fortes; null para os outros.
  function avisoDoPonto(p, km0) {
    let d = kmTexto(Math.max(0, p.km - km0)), nome = txt(p.nome), casas = x => x % 1 ? 1 : 0;
    if (!num(p.valor)) return null;
    if (p.tipo === 'altura' && p.valor < ALTURA) return {texto: t('rota_limite_altura', numero(p.valor, 2).replace(/0$/, ''), nome, d), grave: true};
    if (p.tipo === 'peso' && p.valor < PESO) return {texto: t('rota_limite_peso', numero(p.valor, casas(p.valor)), nome, d), grave: true};
    if (p.tipo === 'descida' || p.tipo === 'subida') return {texto: t('rota_pendente_' + p.tipo, numero(p.valor, casas(p.valor)), nome, d), grave: false, icone: p.tipo};
    return null;
  }

  // parar(doc, agora, areas, km0, total, vel): onde parar para a pausa e para o fim da condução (dia,
  // semana ou repouso diário), com o tempo de condução que resta (proximos; sem ele, os limites de analisar).
  function parar(doc, agora, areas, km0, total, vel) {
    let A = analisar(doc, agora, null, null), blocos = [];
    let r = {titulo: t('rota_parar_titulo'), blocos, vazio: '', equipa: A.dupla ? t('rota_parar_equipa') : '',
      nota: t('rota_parar_nota', numero(Math.round(vel))), fonte: t('fonte_r561')};
    if (A.fora) { r.vazio = t('rota_parar_fora_561'); return r; }
    let px = proximos(A), item = c => px.find(x => x.chave === c);
    let pausaCorre = A.parada && A.parada.modo === 'pausa' && !A.parada.feita;
    let p = item('pausa'), tPausa = p ? p.ms - agora : pausaCorre ? null : A.seguida.limite - A.seguida.feito;
    let fim = ['fim_dia', 'fim_semana', 'rd'].map(item).filter(Boolean).sort((a, b) => a.ms - b.ms)[0];
    let tFim = fim ? fim.ms - agora : Math.min(A.dia.limite - A.dia.feito, A.semana.livre);
    let qual = fim ? fim.chave : A.semana.livre < A.dia.limite - A.dia.feito ? 'fim_semana' : 'fim_dia';
    let bloco = (tempo, marcar, titulo, ja) => {
      let b = {titulo, sub: '', dist: '', km: 0, marcar, areas: [], vazio: ''}, alcance = km0 + Math.max(0, tempo) / H * vel;
      let frente = areas.filter(a => a.km > km0);
      if (tempo <= 0) {
        b.sub = t(ja);
        b.areas = frente.slice(0, 3);
      } else if (alcance >= total) {
        b.km = Math.round(Math.max(0, total - km0) * 10) / 10; b.dist = kmTexto(b.km);
        b.sub = t('rota_parar_chegas', dur(tempo), b.dist);
        return blocos.push(b);
      } else {
        b.km = alcance - km0; b.dist = kmTexto(b.km);
        b.sub = t('rota_parar_daqui', dur(tempo), b.dist);
        b.areas = frente.filter(a => a.km <= alcance).slice(-3);
      }
      b.km = Math.round(b.km * 10) / 10;
      b.areas = b.areas.map(a => areaVista(a, km0));
      if (!b.areas.length) b.vazio = t('rota_parar_sem_areas');
      blocos.push(b);
    };
    if (tPausa != null && tPausa < tFim) bloco(tPausa, 'pausa', t('rota_parar_pausa', A.seguida.p1 ? '30 min' : '45 min'), 'rota_parar_pausa_ja');
    bloco(tFim, 'repouso', t(qual === 'rd' ? 'rota_parar_fim_repouso' : 'rota_parar_' + qual), 'rota_parar_fim_ja');
    return r;
  }

  // TC.rotaCarregar(versao, rota|null, lidos): a rota e os bocados lidos, de novo, nesta versão.
  TC.rotaCarregar = function (versao, rota, lidos) {
    cache = {versao, rota: rota && typeof rota === 'object' ? rota : null,
      lidos: Array.isArray(lidos) ? lidos.filter(l => l && typeof l === 'object') : [], naRota: null};
    return 'ok';
  };

  // TC.rotaBocado(de, versao, caixa): mais um bocado lido ({de, ate, areas, pontos}); "ok" se a cache estava na versão `de`.
  TC.rotaBocado = function (de, versao, caixa) {
    if (cache.versao !== de || !caixa || typeof caixa !== 'object') return 'null';
    cache.lidos.push(caixa);
    cache.versao = versao;
    cache.naRota = null;
    return 'ok';
  };

  // TC.rotaPlano(documento, versao, ctx {agora, posicao}): o que o RotaModelo tem de fazer a seguir
  // (procurar sítios, pedir a rota, ler as estradas). Sem viagem: sem `viagem` (para).
  TC.rotaPlano = function (documento, versao, ctx) {
    if (cache.versao !== versao) return RECARREGAR;
    let P = plano(ler(documento), ctx || {});
    if (!P) return JSON.stringify({rotaDaViagem: false, destinos: [], de: null, chave: '', motivo: null});
    let rota = rotaDe(P.v), porAchar = P.pend.filter(e => !e.lugar), destino = porAchar.find(e => e.chave === 'destino');
    let r = {viagem: {id: P.v.id, adr: P.v.adr === true}, rotaDaViagem: !!rota, aqui: P.aqui, de: P.de,
      destino: destino ? destino.nome : null, origem: P.orig && !P.orig.lugar ? P.orig.nome : null,
      porProcurar: porAchar.filter(e => e !== destino).map(e => ({campo: e.chave, texto: e.nome})),
      destinos: P.destinos, chave: P.chave, motivo: null};
    if (P.de && P.destinos.length) {
      r.pontos = [{lat: P.de.lat, lng: P.de.lng}].concat(P.destinos.map(d => ({lat: d.lat, lng: d.lng})));
      if (!rota || rota.chave !== P.chave) r.motivo = 'nova';
      else if (P.aqui) {
        let pr = projetar(linhaDe(rota), P.aqui);
        if (pr && pr.fora > Math.max(FORA, margem(rota))) r.motivo = 'fora';
      }
    }
    if (rota && rota.chave === P.chave) {
      let linha = linhaDe(rota), pr = P.aqui && linha.length > 1 ? projetar(linha, P.aqui) : null, km0 = pr ? pr.km : 0;
      r.bocados = pedacos(rota, linha).filter(b => b.ate > km0 && b.de < km0 + HORIZONTE
        && !cache.lidos.some(l => num(l.de) && Math.abs(l.de - b.de) < 1e-6));
    }
    return JSON.stringify(r);
  };

  // TC.rotaGeo(documento, campo, g {texto, lat, lng, nome, pais}): guarda o sítio de uma etapa da viagem em curso.
  TC.rotaGeo = function (documento, campo, g) {
    let doc = ler(documento), v = viagemAtual(doc), q = ponto(g);
    if (!v || !q) return 'null';
    let e = etapasRota(v).find(x => x.chave === campo);
    if (!e) return 'null';
    let lug = v.lugares && typeof v.lugares === 'object' ? v.lugares : (v.lugares = {});
    let novo = {texto: txt(g.texto) || e.nome, lat: q.lat, lng: q.lng, nome: txt(g.nome), pais: txt(g.pais).toUpperCase()};
    if (JSON.stringify(lug[campo]) === JSON.stringify(novo)) return 'null';
    lug[campo] = novo;
    return comDados(doc);
  };

  // TC.rota(documento, versao, args {agora, posicao, conta, aPedir, erro, gps, semMapa}): a vista da Rota
  // (RotaEcra, FaixaDaEstrada, PararEcra, AreaEcra).
  TC.rota = function (documento, versao, args) {
    if (cache.versao !== versao) return RECARREGAR;
    let doc = ler(documento), a = args || {}, agora = num(a.agora) ? a.agora : Date.now();
    let r = {titulo: t('rota_titulo'), pedida: '', avisos: []};
    let P = plano(doc, a);
    if (!P) return JSON.stringify(Object.assign(r, {estado: 'sem_viagem', vazio: t('rota_sem_viagem'), botao: t('viagem_nova')}));
    if (a.conta !== true) return JSON.stringify(Object.assign(r, {estado: 'sem_conta', vazio: t('rota_sem_conta'), botao: t('cadeado_criar_conta')}));
    let v = P.v, rota = rotaDe(v), linha = rota ? linhaDe(rota) : [], tem = linha.length > 1;
    let pr = tem && P.aqui ? projetar(linha, P.aqui) : null, km0 = pr ? pr.km : 0, total = tem ? linha[linha.length - 1].km : 0;
    let vel = tem ? velocidade(rota, linha) : VELOCIDADE, longe = k => kmTexto(k) + ' · ' + dur(k / vel * H);
    let nomes = P.es.map(e => norm(e.nome)), semMapa = (Array.isArray(a.semMapa) ? a.semMapa : []).filter(s => nomes.includes(norm(s)));
    let erroTxt = a.erro ? t(TEXTOS.pt['rota_erro_' + a.erro] != null ? 'rota_erro_' + a.erro : 'rota_erro_servico') : '';
    let linhas = [];
    if (tem && P.pend.length) linhas.push({rotulo: t('rota_faltam'), detalhe: t('rota_faltam_nota', P.pend[P.pend.length - 1].nome), valor: longe(Math.max(0, total - km0))});
    for (let e of P.pend) {
      let k = tem && e.lugar ? Math.max(0, projetar(linha, e.lugar).km - km0) : null;
      linhas.push({rotulo: e.rotulo, detalhe: e.nome, valor: k != null ? longe(k) : ''});
    }
    let paises = [];
    for (let e of P.es) if (e.lugar && e.lugar.pais && !paises.includes(e.lugar.pais)) paises.push(e.lugar.pais);
    if (paises.length > 1) linhas.push({rotulo: t('rota_paises'), detalhe: '', valor: paises.join(' · ')});
    linhas.push({rotulo: t('rota_medidas'), detalhe: v.adr === true ? t('rota_medidas_adr') : '',
      valor: numero(ALTURA, 1) + ' m · ' + numero(PESO) + ' t' + (v.adr === true ? ' · ADR' : '')});
    let dest = P.pend.find(e => e.chave === 'destino'), prox = P.pend.find(e => e.lugar);
    Object.assign(r, {estado: 'ok', rota: P.es.map(e => e.nome).join(' → '),
      pedida: rota && num(rota.pedida) ? t('rota_pedida', quando(rota.pedida, agora)) : '',
      aPedir: a.aPedir === 'sitio' || a.aPedir === 'rota' || a.aPedir === 'estrada' ? t({sitio: 'rota_a_procurar', rota: 'rota_a_calcular', estrada: 'rota_a_ler'}[a.aPedir]) : '',
      erro: erroTxt, semMapa: semMapa.length ? t('rota_sem_mapa', semMapa.join(', ')) : '', linhas,
      noMapa: dest && dest.lugar && dest.lugar.nome ? t('rota_destino_mapa', [dest.lugar.nome, dest.lugar.pais].filter(Boolean).join(', ')) : '',
      editar: t('viagem_editar'), entrar: a.erro === 'sessao' ? t('cadeado_criar_conta') : '', recalcular: t('rota_recalcular'),
      mapsTexto: t('rota_abrir_maps')});
    if (prox) r.maps = {lat: prox.lugar.lat, lng: prox.lugar.lng};
    if (!tem) return JSON.stringify(r);
    let nr = naRota(rota, linha), aFrente = x => x.km > km0 && x.km <= km0 + FRENTE;
    r.parar = parar(doc, agora, nr.areas, km0, total, vel);
    let avisos = [];
    for (let p of nr.pontos) if (aFrente(p)) { let x = avisoDoPonto(p, km0); if (x) avisos.push(x); }
    let areas = nr.areas.filter(aFrente).slice(0, 8).map(x => areaVista(x, km0));
    r.frente = {titulo: t('rota_frente_titulo'), sub: t('rota_frente_sub', numero(FRENTE)), avisos, areas,
      vazio: avisos.length || areas.length ? '' : t(cache.lidos.length ? 'rota_frente_vazio' : 'rota_a_ler'),
      nota: t(rota.fonte === 'linha_reta' ? 'rota_aproximada' : 'rota_por_estrada'), credito: t('rota_credito')};
    // A faixa da estrada: os pontos dos próximos FAIXA km, já com a viagem a andar.
    if (v.partida <= agora) {
      for (let p of nr.pontos) {
        if (p.km <= km0 || p.km > km0 + FAIXA) continue;
        let x = avisoDoPonto(p, km0);
        if (x) r.avisos.push({id: 'estrada_' + p.id, texto: x.texto, grave: x.grave});
      }
    }
    return JSON.stringify(r);
  };

  Object.assign(TEXTOS.pt, {
    rota_titulo: 'Rota', rota_pedida: 'Calculada: {0}', rota_aproximada: 'Distâncias aproximadas, em linha reta.',
    rota_por_estrada: 'Distâncias pela estrada, a partir de onde está.',
    rota_sem_viagem: 'Sem viagem em curso. Crie a viagem com a origem, as paragens e o destino para ver a rota.',
    rota_sem_conta: 'A rota, as áreas e os avisos da estrada vêm da nuvem: entre na sua conta para os ver.',
    rota_a_procurar: 'A procurar os sítios no mapa…', rota_a_calcular: 'A calcular a rota…', rota_a_ler: 'A ler as áreas e os avisos da estrada…',
    rota_recalcular: 'Recalcular', rota_abrir_maps: 'Abrir no Maps',
    rota_erro_sessao: 'A sessão acabou: entre outra vez na conta.', rota_erro_sem_rota: 'Não foi possível calcular a rota.',
    rota_erro_rede: 'Sem rede: a rota fica para quando houver ligação.',
    rota_erro_sem_destino: 'Nenhuma paragem da viagem foi encontrada no mapa: reveja os nomes na viagem.',
    rota_erro_sem_partida: 'Não se sabe de onde parte: ligue a localização ou indique a origem da viagem.',
    rota_erro_nao_encontrado: 'Sítio não encontrado no mapa.', rota_erro_muitas: 'Demasiados pedidos: tente daqui a pouco.',
    rota_erro_pedido: 'O serviço de rotas recusou o pedido.', rota_erro_desligada: 'O cálculo de rotas está desligado de momento.',
    rota_erro_servico: 'O serviço de rotas falhou: tente mais tarde.',
    rota_sem_mapa: 'Não encontrados no mapa: {0}', rota_destino_mapa: 'Destino no mapa: {0}',
    rota_faltam: 'Faltam', rota_faltam_nota: 'até {0}', rota_paises: 'Países', rota_medidas: 'Camião',
    rota_medidas_adr: 'Rota para mercadorias perigosas (ADR)',
    rota_parar_titulo: 'Onde parar', rota_parar_pausa: 'Pausa de {0}', rota_parar_pausa_ja: 'A pausa é já: pare na próxima área.',
    rota_parar_fim_dia: 'Fim da condução diária', rota_parar_fim_semana: 'Fim da condução semanal',
    rota_parar_fim_repouso: 'Repouso diário', rota_parar_fim_ja: 'Já não pode conduzir: pare na próxima área.',
    rota_parar_daqui: 'Daqui a {0} de condução, a {1}', rota_parar_chegas: 'Chega ao fim da rota antes ({0} de condução, a {1})',
    rota_parar_sem_areas: 'Sem áreas conhecidas na rota antes deste ponto.',
    rota_parar_nota: 'Contas a {0} km/h de média, a conduzir sem parar.',
    rota_parar_equipa: 'Em equipa: a disponibilidade ao lado de quem conduz conta como pausa.',
    rota_parar_fora_561: 'Linha regular até 50 km: sem pausas nem repousos do Regulamento 561 a planear.',
    rota_frente_titulo: 'Na estrada à frente', rota_frente_sub: 'Próximos {0} km',
    rota_frente_vazio: 'Nada assinalado à frente na parte da rota já lida.',
    rota_credito: 'Dados das estradas: © colaboradores do OpenStreetMap',
    rota_limite_altura: 'Altura máxima {0} m: {1}, a {2}', rota_limite_peso: 'Peso máximo {0} t: {1}, a {2}',
    rota_pendente_descida: 'Descida de {0} %: {1}, a {2}', rota_pendente_subida: 'Subida de {0} %: {1}, a {2}',
    rota_tipo_servico: 'Área de serviço', rota_tipo_parque: 'Parque para pesados', rota_tipo_repouso: 'Área de repouso',
    rota_tipo_posto_pesados: 'Posto para pesados', rota_etq_pago: 'pago', rota_etq_gratis: 'grátis', rota_etq_vigiado: 'vigiado',
    rota_etq_lugares: '{0} lugares', rota_etq_sentido: 'sentido {0}', rota_etq_adblue: 'AdBlue', rota_etq_pesados: 'gasóleo para pesados',
    rota_servico_duche: 'duches', rota_servico_restaurante: 'restaurante', rota_servico_wc: 'WC',
  });
})();
// ══ fim: Rota ══

// ══ Sincronização e dupla ══
// A nuvem guarda o documento em duas tabelas (só as linhas do dono, pelo motorista_id):
//  perfis  uma linha por conta (chave motorista_id): {perfil, resto} — o perfil e as partes do
//          documento que não são coleções;
//  linhas  uma linha por linha de cada coleção (um array de objetos no topo do documento), com a
//          chave "<coleção>/<id|periodo_fim|data>": {chave, colecao, dados}. Apagar = apagado:true.
// O estado (sinc.json) guarda em base[tabela][chave] a impressão (imp) do que o servidor já tem, e em
// desde[tabela] o último atualizado_em aplicado. Uma linha local com imp ≠ base está por subir: a que
// desce do servidor não a pisa (sobe no ciclo a seguir).
const SINC = {perfis: 'motorista_id', linhas: 'chave'};
const CHAVES_LINHA = ['id', 'periodo_fim', 'data'];

// chavesOrdenadas(x): o valor com as chaves dos objetos por ordem (a impressão não depende da ordem).
function chavesOrdenadas(x) {
  if (Array.isArray(x)) return x.map(chavesOrdenadas);
  if (!x || typeof x !== 'object') return x;
  let o = {};
  for (let k of Object.keys(x).sort()) if (x[k] !== undefined) o[k] = chavesOrdenadas(x[k]);
  return o;
}
// impressao(x): o texto do conteúdo com as chaves por ordem; muda quando o conteúdo muda.
function impressao(x) { return JSON.stringify(chavesOrdenadas(x)); }

// eColecao(v): um array (não vazio) só de objetos: sincroniza-se linha a linha.
function eColecao(v) { return Array.isArray(v) && v.length > 0 && v.every(x => x && typeof x === 'object' && !Array.isArray(x)); }
// chaveLinha(col, r): "<col>/<id>" (ou periodo_fim, ou data); null se a linha não tiver chave.
function chaveLinha(col, r) {
  for (let k of CHAVES_LINHA) if (r[k] != null && r[k] !== '') return col + '/' + r[k];
  return null;
}
// partesPerfil(doc): o que vai na linha de perfis: o perfil e o resto (o que não é coleção nem vazio).
function partesPerfil(doc) {
  let resto = {};
  for (let k of Object.keys(doc)) {
    let v = doc[k];
    if (k === 'perfil' || eColecao(v) || (Array.isArray(v) && !v.length) || v === undefined) continue;
    resto[k] = v;
  }
  return {perfil: doc.perfil || {}, resto};
}
// linhasDe(doc): {por: {chave: {col, r}}, invalidas: [linhas sem chave ou com chave repetida]}.
function linhasDe(doc) {
  let por = {}, invalidas = [];
  for (let col of Object.keys(doc)) {
    if (col === 'perfil' || !eColecao(doc[col])) continue;
    for (let r of doc[col]) {
      let k = chaveLinha(col, r);
      if (k == null || por[k]) invalidas.push(r);
      else por[k] = {col, r};
    }
  }
  return {por, invalidas};
}
function estadoSinc(e) {
  let E = ler(e);
  if (!E.base || typeof E.base !== 'object') E.base = {};
  if (!E.desde || typeof E.desde !== 'object') E.desde = {};
  return E;
}

// TC.sincTabelas(): as tabelas a descarregar, com a coluna chave de cada uma.
TC.sincTabelas = function () { return JSON.stringify(Object.keys(SINC).map(nome => ({nome, campo: SINC[nome]}))); };

// TC.sincDesde(estado, nome): o atualizado_em a partir do qual descarregar a tabela (null = tudo).
TC.sincDesde = function (e, nome) { return JSON.stringify(estadoSinc(e).desde[nome] || null); };

// TC.sincSubir(documento, estado): por tabela, as linhas a subir (as que mudaram desde a base), as
// inválidas (sem chave ou com chave repetida: ficam só neste telemóvel) e as chaves a apagar.
TC.sincSubir = function (documento, e) {
  let doc = ler(documento), E = estadoSinc(e), dono = E.dono;
  let bP = E.base.perfis || {}, bL = E.base.linhas || {};
  let perfis = {nome: 'perfis', conflito: SINC.perfis, campo: SINC.perfis, linhas: [], invalidas: [], apagar: []};
  if (dono) {
    let p = partesPerfil(doc), imp = impressao(p);
    if (bP[dono] !== imp) perfis.linhas.push({k: dono, imp, corpo: Object.assign({motorista_id: dono}, p)});
  }
  let L = linhasDe(doc), linhas = {nome: 'linhas', conflito: SINC.linhas, campo: SINC.linhas, linhas: [], invalidas: L.invalidas, apagar: []};
  for (let k of Object.keys(L.por)) {
    let x = L.por[k], imp = impressao(x.r);
    if (bL[k] !== imp) linhas.linhas.push({k, imp, corpo: {chave: k, colecao: x.col, dados: x.r, apagado: false}});
  }
  for (let k of Object.keys(bL)) if (!L.por[k]) linhas.apagar.push(k);
  return JSON.stringify([perfis, linhas]);
};

// TC.sincAplicar(documento, estado, lotes, forcar): junta ao documento as linhas descidas
// ({tabela: [linhas do servidor]}). Uma linha local por subir (imp ≠ base) fica como está, salvo
// forcar (o primeiro perfil de uma conta neste telemóvel). Idempotente: com o documento já em dia,
// desceu = 0. {desceu, dados, estado}.
TC.sincAplicar = function (documento, e, lotes, forcar) {
  let doc = ler(documento), E = estadoSinc(e), desceu = 0, mapas = {};
  // porChave(col): as linhas locais da coleção pela chave (feito uma vez por coleção).
  let porChave = col => mapas[col] || (mapas[col] = linhasDe({[col]: Array.isArray(doc[col]) ? doc[col] : []}).por);
  lotes = ler(lotes);
  for (let nome of Object.keys(lotes)) {
    if (!SINC[nome]) continue;
    let b = E.base[nome] || (E.base[nome] = {});
    for (let s of Array.isArray(lotes[nome]) ? lotes[nome] : []) {
      if (!s || typeof s !== 'object') continue;
      if (s.atualizado_em && !(s.atualizado_em <= (E.desde[nome] || ''))) E.desde[nome] = s.atualizado_em;
      if (nome === 'perfis') {
        let k = String(s.motorista_id || E.dono), p = {perfil: s.perfil || {}, resto: s.resto || {}}, imp = impressao(p);
        let local = impressao(partesPerfil(doc));
        if (local !== imp && (forcar || b[k] == null || local === b[k])) {
          for (let x of Object.keys(partesPerfil(doc).resto)) delete doc[x];
          Object.assign(doc, p.resto);
          doc.perfil = p.perfil;
          desceu++;
        } else if (local !== imp) continue;   // perfil mexido aqui: sobe no próximo ciclo
        b[k] = imp;
        continue;
      }
      let k = String(s.chave), col = s.colecao;
      if (!col || !s.chave) continue;
      let m = porChave(col), atual = m[k] ? m[k].r : null, local = atual ? impressao(atual) : null;
      if (s.apagado === true) {
        if (atual && b[k] != null && local !== b[k]) continue;   // mexida aqui depois de apagada lá: fica e volta a subir
        if (atual) { doc[col] = doc[col].filter(r => r !== atual); delete m[k]; desceu++; }
        delete b[k];
        continue;
      }
      let dados = s.dados && typeof s.dados === 'object' ? s.dados : null;
      if (!dados) continue;
      let imp = impressao(dados);
      if (local === imp) { b[k] = imp; continue; }
      if (b[k] != null && local !== b[k]) continue;   // por subir (mexida ou apagada aqui): fica a local
      if (!Array.isArray(doc[col])) doc[col] = [];
      if (atual) doc[col][doc[col].indexOf(atual)] = dados; else doc[col].push(dados);
      m[k] = {col, r: dados};
      b[k] = imp;
      desceu++;
    }
  }
  return JSON.stringify({desceu, dados: doc, estado: E});
};

// fichasEm(x, out, vistas): as fichas de anexos em qualquer parte do documento ({id, nome, tipo MIME, tamanho}).
function fichasEm(x, out, vistas) {
  if (Array.isArray(x)) { for (let y of x) fichasEm(y, out, vistas); return out; }
  if (!x || typeof x !== 'object') return out;
  if (typeof x.id === 'string' && typeof x.tipo === 'string' && x.tipo.indexOf('/') > 0 && typeof x.tamanho === 'number') {
    if (!vistas[x.id]) { vistas[x.id] = 1; out.push({id: x.id, tipo: x.tipo}); }
    return out;
  }
  for (let k of Object.keys(x)) fichasEm(x[k], out, vistas);
  return out;
}

// TC.sincFichas(documento): os ficheiros dos anexos a subir para a nuvem ou a trazer dela: [{id, tipo}].
TC.sincFichas = function (documento) { return JSON.stringify(fichasEm(ler(documento), [], {})); };

// TC.sincCeder(documento, desde): outro telemóvel é o do camião desde `desde`; a condução que este
// registava desde antes passa a disponibilidade a partir daí (quem conduz marca-o à parte). "null" se nada muda.
TC.sincCeder = function (documento, desde) {
  let doc = ler(documento), r = aberto(registos(doc));
  if (!r || r.tipo !== 'conducao' || !(r.inicio < desde)) return 'null';
  r.fim = desde;
  doc.registos.push({id: uuid(), tipo: 'disponibilidade', inicio: desde, fim: null});
  return JSON.stringify(doc);
};

// ── A dupla: dois condutores, cada um com a sua conta, no mesmo camião ──
// Ficheiro d (dupla.json): {dono, par: {id, desde, colega, email, camiao (uid do telemóvel do camião
// ou null), camiaoDesde} | null, colega: {nome, registos}, base: {publicado: imp}, pedido?: {ligar, desde}}.
// Cada telemóvel publica no servidor o nome e os registos recentes do seu condutor (rpc dupla_publicar);
// o do camião mostra os dois e regista; o outro pára o GPS (porOutro).

function instanteDe(v) { if (v == null || v === '') return null; let n = typeof v === 'number' ? v : Date.parse(v); return isNaN(n) ? null : n; }
function nomeColega(d) { return (d.colega && d.colega.nome) || (d.par && d.par.email) || t('dupla_o_colega'); }
// publicacao(doc, agora): o que este telemóvel mostra ao colega: o nome e os registos das últimas 5 semanas.
function publicacao(doc, agora) {
  let desde = somarDias(inicioSemana(agora), -28);
  return {nome: (doc.perfil || {}).nome || '', registos: registos(doc).filter(r => r && (r.fim == null || r.fim > desde))};
}
// pedidoNoPar(par, pedido, eu): o pedido ainda por enviar já se vê no par.
function pedidoNoPar(par, pedido, eu) {
  if (!par || !pedido) return;
  if (pedido.ligar) { par.camiao = eu; par.camiaoDesde = pedido.desde; }
  else if (par.camiao === eu) { par.camiao = null; par.camiaoDesde = pedido.desde; }
}

// TC.duplaServidor(d, cd, eu, agora): junta a d o que o servidor diz da dupla (linha de dupla_estado ou null).
TC.duplaServidor = function (d, cd, eu, agora) {
  d = ler(d);
  if (!d.base || typeof d.base !== 'object') d.base = {};
  if (!cd || typeof cd !== 'object') {
    delete d.par; delete d.colega; delete d.pedido; d.base = {};
    return JSON.stringify(d);
  }
  let par = {id: cd.dupla, desde: instanteDe(cd.desde) || agora, colega: cd.colega, email: cd.colega_email || '',
    camiao: cd.camiao || null, camiaoDesde: instanteDe(cd.camiao_desde)};
  if (!d.par || d.par.id !== par.id) d.base = {};
  pedidoNoPar(par, d.pedido, eu);
  let dele = cd.dados && typeof cd.dados === 'object' ? cd.dados : {};
  d.par = par;
  d.colega = {nome: dele.nome || '', registos: Array.isArray(dele.registos) ? dele.registos : []};
  let meus = cd.meus && typeof cd.meus === 'object' ? cd.meus : {};
  d.base.publicado = meus.registos ? impressao({nome: meus.nome || '', registos: meus.registos}) : null;
  return JSON.stringify(d);
};

// TC.duplaPlano(documento, d, agora): as chamadas a fazer ao servidor ({estado, chamadas: [{rpc, corpo}]}).
TC.duplaPlano = function (documento, d, agora) {
  d = ler(d);
  let chamadas = [];
  if (d.par) {
    let p = publicacao(ler(documento), agora);
    if (impressao(p) !== (d.base || {}).publicado) chamadas.push({rpc: 'dupla_publicar', corpo: {p_nome: p.nome, p_registos: p.registos}});
  }
  return JSON.stringify({estado: d, chamadas});
};

// TC.duplaDepois(d, c): a chamada c chegou ao servidor.
TC.duplaDepois = function (d, c) {
  d = ler(d);
  c = ler(c);
  if (!d.base || typeof d.base !== 'object') d.base = {};
  if (c.rpc === 'dupla_publicar' && c.corpo) d.base.publicado = impressao({nome: c.corpo.p_nome || '', registos: c.corpo.p_registos || []});
  return JSON.stringify(d);
};

// TC.duplaLigar(d, ligar, agora): este telemóvel passa (ou deixa de ser) o do camião; o pedido sobe no
// próximo ciclo (rpc dupla_camiao) e já conta aqui.
TC.duplaLigar = function (d, ligar, agora) {
  d = ler(d);
  if (!d.par) return JSON.stringify(d);
  d.pedido = {ligar: ligar === true, desde: agora};
  pedidoNoPar(d.par, d.pedido, d.dono);
  return JSON.stringify(d);
};

// TC.duplaJanela(d, codigo): os textos da janela da dupla; `ligado` só quando há dupla.
TC.duplaJanela = function (d, codigo) {
  d = ler(d);
  return JSON.stringify({titulo: t('dupla_titulo_janela'), cancelar: t('janela_cancelar'), desligar: t('dupla_desligar'),
    ligarBotao: t('dupla_ligar_botao'), comoFunciona: t('dupla_como_funciona'),
    ligado: d.par ? t('dupla_ligado_a', nomeColega(d), data(d.par.desde)) : null,
    convidarTitulo: t('dupla_convidar_titulo'), convidarNota: codigo ? t('dupla_codigo_criado', codigo) : t('dupla_convidar_nota'),
    criarCodigo: t('dupla_criar_codigo'), aceitarTitulo: t('dupla_aceitar_titulo'), codigo: t('dupla_codigo')});
};

// TC.duplaAviso(d, mensagem, estado): a frase para "ligou", "desligou", "codigo" ou para um erro do
// servidor (mensagem = o corpo da resposta, estado = HTTP; 0 = sem rede).
TC.duplaAviso = function (d, mensagem, estado) {
  d = ler(d);
  let m = String(mensagem || '');
  let chave = m === 'ligou' ? null : m === 'desligou' ? 'dupla_desligou' : m === 'codigo' ? 'dupla_erro_codigo'
    : estado === 0 ? 'dupla_erro_rede' : estado === 401 ? 'dupla_precisa_conta'
    : /codigo_proprio/.test(m) ? 'dupla_erro_codigo_proprio' : /ja_em_dupla/.test(m) ? 'dupla_erro_ja_em_dupla'
    : /codigo_invalido/.test(m) ? 'dupla_erro_codigo_invalido' : 'dupla_erro_outro';
  return JSON.stringify(chave ? t(chave) : t('dupla_ligou', nomeColega(d)));
};

// TC.duplaPapel(documento, d, eu, agora): o papel deste telemóvel na dupla: {camiao (só no telemóvel do
// camião: {tripulantes: [{nome, eu, registos?}]}), vista (o interruptor do telemóvel do camião), gerir
// (o botão da janela da dupla), porOutro (o colega regista: o GPS daqui pára), ceder (ver sincCeder)}.
TC.duplaPapel = function (documento, d, eu, agora) {
  let doc = ler(documento);
  d = ler(d);
  let par = d.par;
  if (!par) return JSON.stringify({camiao: null, gerir: {texto: t('dupla_ligar'), nota: t('dupla_ligar_nota')}});
  let colega = nomeColega(d), r = {camiao: null, gerir: {texto: t('dupla_com', colega), nota: t('dupla_contas_desde', data(par.desde))}};
  if (par.camiao === eu) {
    r.camiao = {tripulantes: [{nome: (doc.perfil || {}).nome || t('dupla_eu'), eu: true},
      {nome: colega, eu: false, registos: (d.colega && d.colega.registos) || []}]};
    r.vista = {titulo: t('dupla_camiao'), nota: t('dupla_camiao_regista'), ligado: true};
  } else if (par.camiao) {
    let desde = par.camiaoDesde || agora;
    r.porOutro = {nome: colega, desde};
    r.vista = {titulo: t('dupla_camiao'), nota: t('dupla_colega_regista', colega), ligado: false};
    let ab = aberto(registos(doc));
    if (ab && ab.tipo === 'conducao' && ab.inicio < desde) r.ceder = desde;
  } else r.vista = {titulo: t('dupla_camiao'), nota: t('dupla_camiao_ligar'), ligado: false};
  return JSON.stringify(r);
};

Object.assign(TEXTOS.pt, {
  dupla_titulo_janela: 'Dupla de condutores',
  dupla_como_funciona: 'Dois condutores no mesmo camião, cada um com a sua conta. Em dupla, um dos telemóveis fica como telemóvel do camião: regista e mostra os tempos dos dois, e o GPS do outro fica em pausa.',
  dupla_convidar_titulo: 'Convidar um colega', dupla_convidar_nota: 'Crie um código e dê-o ao colega. O código vale 24 horas.',
  dupla_codigo_criado: 'O seu código: {0}. O colega introduz este código no telemóvel dele.',
  dupla_criar_codigo: 'Criar código', dupla_aceitar_titulo: 'Tenho o código de um colega', dupla_codigo: 'Código (8 letras ou algarismos)',
  dupla_ligar_botao: 'Ligar', dupla_desligar: 'Desligar a dupla', dupla_ligado_a: 'Em dupla com {0} desde {1}.',
  dupla_ligou: 'Dupla ligada com {0}.', dupla_desligou: 'Dupla desligada.',
  dupla_erro_codigo: 'O código tem 8 letras ou algarismos.', dupla_erro_codigo_invalido: 'Código inválido ou expirado. Peça um novo ao colega.',
  dupla_erro_codigo_proprio: 'Este código é seu: tem de ser o colega a introduzi-lo no telemóvel dele.',
  dupla_erro_ja_em_dupla: 'Um de vocês já está numa dupla. Desligue-a primeiro.',
  dupla_precisa_conta: 'Para ligar uma dupla, entre na sua conta (Perfil › Conta).',
  dupla_erro_rede: 'Sem ligação à internet. Tente de novo quando tiver rede.', dupla_erro_outro: 'Não foi possível. Tente novamente.',
  dupla_ligar: 'Dupla com um colega', dupla_ligar_nota: 'Ligue a sua conta à de um colega para verem os tempos dos dois no mesmo camião.',
  dupla_com: 'Dupla com {0}', dupla_contas_desde: 'Em dupla desde {0}.',
  dupla_camiao: 'Telemóvel do camião', dupla_camiao_regista: 'Este telemóvel regista e mostra os tempos dos dois.',
  dupla_colega_regista: 'O telemóvel de {0} é o do camião: o GPS deste fica em pausa.',
  dupla_camiao_ligar: 'Ligue num dos dois telemóveis: esse regista e mostra os tempos dos dois.',
});
// ══ fim: Sincronização e dupla ══

// ══ GPS, lugares e velocidade ══
// O GPS automático (TC.gps). A máquina de estados vive no armazém, em loja.gps:
//  {ligado, modo: null|'andar'|'parado', desde (início desse modo, ms), ultima: {t, lat, lng, v (m/s), precisao},
//   respondido (o `desde` cuja pergunta já teve resposta), avisado (a última pergunta já avisada), fora (ms|null)}.
// Só chegam leituras boas e confirmadas (Gps.kt): um ponto rápido já é andar a sério. A andar marca a
// condução (em equipa pergunta quem conduz; em repouso pergunta se conduz); parado a conduzir mais de
// GPS_PARADO pergunta o que está a fazer e a resposta conta desde o início da paragem; parado há mais de
// GPS_LONGA propõe o repouso. As marcações passam por TC.marcar e levam a posição da leitura.
const GPS_PARADO = 5 * MIN, GPS_LONGA = 2 * H, GPS_SEM_SINAL = 5 * MIN, GPS_BURACO = 30 * MIN;

function gpsLoja() {
  if (!loja.gps || typeof loja.gps !== 'object') loja.gps = {ligado: false};
  return loja.gps;
}

// gpsEquipa(doc, camiao): dois condutores a bordo (o telemóvel não sabe quem vai ao volante).
function gpsEquipa(doc, camiao) {
  return (doc.perfil || {}).em_dupla === true || !!(camiao && Array.isArray(camiao.tripulantes) && camiao.tripulantes.length > 1);
}

// gpsMarcar(doc, tipo, quando, pos): marca por TC.marcar (o documento muda aqui mesmo) e guarda a posição
// no registo novo, se o perfil deixa guardar o local. Devolve o aviso, ou null se nada mudou.
function gpsMarcar(doc, tipo, quando, pos) {
  let r = TC.marcar(doc, tipo, quando);
  if (r === 'null') return null;
  r = JSON.parse(r);
  let reg = registos(doc).find(x => x.id === r.id);
  if (reg && pos && !reg.posicao && (doc.perfil || {}).guardar_local !== false) {
    reg.posicao = {lat: pos.lat, lng: pos.lng, precisao: Math.round(pos.precisao || 0)};
  }
  return r.aviso;
}

// gpsLeitura(g, l, agora, camiao): avança a máquina com uma leitura {t, lat, lng, velocidade, precisao}.
// Devolve o que há a marcar: {tipo, quando, pos, aviso?} ou null.
function gpsLeitura(g, l, agora, doc, equipa, camiao) {
  if (!l || typeof l !== 'object' || !isFinite(l.lat) || !isFinite(l.lng)) return null;
  let tL = Math.min(Number(l.t) || agora, agora), v = Math.max(0, Number(l.velocidade) || 0);
  if (g.ultima && tL < g.ultima.t) return null;                   // fora de ordem
  if (g.ultima && tL - g.ultima.t > GPS_BURACO) g.modo = null;     // um buraco longo: não se sabe o que houve
  g.ultima = {t: tL, lat: Number(l.lat), lng: Number(l.lng), v, precisao: Number(l.precisao) || 0};
  if (!g.ligado || g.fora) return null;
  let anda = v * 3.6 >= (camiao ? 5 : 10) - 1e-4;
  if (!anda) {
    if (g.modo !== 'parado') { g.modo = 'parado'; g.desde = tL; }
    return null;
  }
  if (g.modo === 'andar') return null;
  g.modo = 'andar';
  g.desde = tL;
  let a = aberto(registos(doc));
  if (a && a.tipo === 'conducao') { g.respondido = tL; return null; }
  if (equipa) { if (a && a.tipo === 'disponibilidade') g.respondido = tL; return null; }   // pergunta quem conduz
  if (a && a.tipo === 'repouso') return null;                                              // pergunta se conduz
  g.respondido = tL;
  let aviso = a && a.tipo === 'pausa' && tL - a.inicio < 15 * MIN ? t('gps_pausa_interrompida', dur(tL - a.inicio)) : null;
  return {tipo: 'conducao', quando: tL, pos: g.ultima, aviso};
}

// gpsVista(doc, g, agora, porOutro, camiao): o painel (VistaGps.de).
function gpsVista(doc, g, agora, porOutro, camiao) {
  let a = aberto(Array.isArray(doc.registos) ? doc.registos : []), equipa = gpsEquipa(doc, camiao);
  let caixas = [], lugar = null, sair = null, estado, u = g.ultima;
  let ativo = g.ligado && !porOutro && !g.fora && !!g.modo;
  if (!g.ligado) estado = t(servicoEm(doc, agora) ? 'gps_explicacao_passageiros' : 'gps_explicacao');
  else if (porOutro) estado = t('gps_por_outro', porOutro.nome || t('dupla_o_colega'));
  else if (g.fora) estado = t('gps_fora', quando(g.fora, agora));
  else if (!u) estado = t('gps_ligado_espera');
  else if (agora - u.t > GPS_SEM_SINAL) estado = t('gps_buraco', quando(u.t, agora));
  else if (g.modo === 'andar') estado = t('gps_ligado_andar', Math.round(u.v * 3.6));
  else if (g.modo === 'parado') estado = t('gps_ligado_parado', quando(g.desde, agora), dur(agora - g.desde));
  else estado = t('gps_ligado_sinal', Math.round(u.precisao));
  if (g.ligado && !porOutro && g.fora) caixas.push({tipo: 'fora', texto: t('gps_fora_pergunta'), botoes: [{valor: 'voltei', texto: t('gps_voltei')}]});
  let pendente = ativo && g.respondido !== g.desde;
  if (pendente && g.modo === 'andar' && !(a && a.tipo === 'conducao')) {
    if (equipa && !(a && a.tipo === 'disponibilidade')) {
      caixas.push({tipo: 'quem_conduz', texto: t('gps_quem_conduz'),
        botoes: [{valor: 'volante', texto: t('gps_vou_volante')}, {valor: 'lado', texto: t('gps_vou_lado')}]});
    } else if (!equipa && a && a.tipo === 'repouso') {
      caixas.push({tipo: 'repouso_a_andar', texto: t('gps_repouso_a_andar'),
        botoes: [{valor: 'conducao', texto: t('gps_estou_a_conduzir')}, {valor: 'nao', texto: t('gps_nao_conduzo')}]});
    }
  }
  if (ativo && g.modo === 'parado') {
    let L = agora - g.desde;
    if (pendente && a && a.tipo === 'conducao' && L >= GPS_PARADO) {
      caixas.push({tipo: 'parado', texto: t('gps_pergunta_parado', quando(g.desde, agora)), botoes: [
        {valor: 'pausa', texto: t('botao_pausa')}, {valor: 'outro_trabalho', texto: t('gps_estou_a_trabalhar')},
        {valor: 'disponibilidade', texto: t(equipa ? 'gps_passar_volante' : 'botao_disponibilidade')},
        {valor: 'repouso', texto: t('botao_repouso')}, {valor: 'conducao', texto: t('gps_ok')}]});
    }
    if (L >= GPS_LONGA && a && (a.tipo === 'pausa' || a.tipo === 'disponibilidade' || a.tipo === 'conducao')) {
      lugar = {texto: a.local ? t('gps_lugar_em', a.local, quando(g.desde, agora), dur(L)) : t('gps_lugar', quando(g.desde, agora), dur(L)),
        botao: t('gps_mudar_repouso'), para: 'repouso'};
    }
  }
  if (g.ligado && !porOutro && !g.fora && g.modo !== 'andar') sair = {texto: t('gps_sair'), nota: t('gps_sair_nota')};
  let v = {ligado: g.ligado === true, titulo: t('gps_titulo'), estado, caixas,
    notificacao: {canal: t('gps_canal'), titulo: t('gps_titulo'), texto: estado, desligar: t('gps_desligar'), avisos: t('gps_canal_avisos')},
    permissao: t('gps_recusado'), atual: a ? a.tipo : ''};
  if (lugar) v.lugar = lugar;
  if (sair) v.sair = sair;
  return v;
}

// TC.gps(documento, acao, valor, agora, porOutro, camiao): uma leitura, um comando ou uma resposta.
// {vista, avisos: [texto], dados?}. Com porOutro (o telemóvel do camião regista) não marca nada.
TC.gps = function (documento, acao, valor, agora, porOutro, camiao) {
  let doc = ler(documento), g = gpsLoja(), avisos = [], mudou = false;
  let pos = g.ultima && agora - g.ultima.t <= GPS_BURACO ? g.ultima : null;
  let marca = (tipo, quando, p) => {
    if (porOutro || !TIPOS.includes(tipo)) return;
    let aviso = gpsMarcar(doc, tipo, Math.min(quando, agora), p);
    if (aviso) { avisos.push(aviso); mudou = true; }
  };
  let parado = g.modo === 'parado' && !g.fora, andar = g.modo === 'andar' && !g.fora;
  if (acao === 'ligar') Object.assign(g, {ligado: true, modo: null, desde: null, respondido: null, fora: null});
  else if (acao === 'desligar') g.ligado = false;
  else if (acao === 'leitura') {
    let m = gpsLeitura(g, valor, agora, doc, gpsEquipa(doc, camiao), camiao);
    if (m && !porOutro) { if (m.aviso) avisos.push(m.aviso); marca(m.tipo, m.quando, m.pos); }
  } else if (acao === 'sair') { if (g.ligado) Object.assign(g, {fora: agora, modo: null}); }
  else if (acao === 'fora') { if (valor === 'voltei') Object.assign(g, {fora: null, modo: null}); }
  else if (acao === 'parado' && parado && g.respondido !== g.desde) {
    g.respondido = g.desde;
    if (valor !== 'conducao') marca(valor, g.desde, pos);
  } else if (acao === 'quem_conduz' && andar) {
    g.respondido = g.desde;
    marca(valor === 'volante' ? 'conducao' : 'disponibilidade', g.desde, pos);
  } else if (acao === 'repouso_a_andar' && andar) {
    g.respondido = g.desde;
    if (valor === 'conducao') marca('conducao', g.desde, pos);
  } else if (acao === 'lugar' && parado) marca(valor, g.desde, pos);
  let vista = gpsVista(doc, g, agora, porOutro, camiao);
  // cada pergunta nova sai uma vez também como aviso (a notificação chega com o telemóvel no bolso)
  for (let c of vista.caixas) {
    let chave = c.tipo + ':' + (c.tipo === 'fora' ? g.fora : g.desde);
    if (c.tipo !== 'fora' && g.avisado !== chave) { g.avisado = chave; avisos.push(c.texto); }
  }
  let r = {vista, avisos};
  if (mudou) r.dados = doc;
  return JSON.stringify(r);
};

// ── Lugares: a posição dos registos e o seu nome (Locais.kt) ──

// TC.posicao(documento, id, pos): guarda {lat, lng, precisao} no registo id. "null" se nada muda.
TC.posicao = function (documento, id, pos) {
  let doc = ler(documento), r = (Array.isArray(doc.registos) ? doc.registos : []).find(x => x && x.id === id);
  if (!r || !pos || typeof pos !== 'object' || !isFinite(pos.lat) || !isFinite(pos.lng)) return 'null';
  let p = {lat: Number(pos.lat), lng: Number(pos.lng), precisao: Math.round(Number(pos.precisao) || 0)};
  if (r.posicao && r.posicao.lat === p.lat && r.posicao.lng === p.lng) return 'null';
  r.posicao = p;
  delete r.sem_local;
  return comDados(doc);
};

// TC.porNomear(documento): os registos com posição e sem nome de local (nem tentativa falhada), os
// mais recentes primeiro (no máximo 20 de cada vez): [{id, lat, lng}].
TC.porNomear = function (documento) {
  let regs = ler(documento).registos;
  return JSON.stringify((Array.isArray(regs) ? regs : [])
    .filter(r => r && r.id && r.posicao && isFinite(r.posicao.lat) && isFinite(r.posicao.lng) && !r.local && !r.sem_local)
    .sort((a, b) => (b.inicio || 0) - (a.inicio || 0)).slice(0, 20)
    .map(r => ({id: r.id, lat: Number(r.posicao.lat), lng: Number(r.posicao.lng)})));
};

// TC.nomear(documento, id, resultado): o nome do sítio ({nome, pais}) vai para o local do registo (e o
// país, se não tinha); sem nome (ou resultado null: a procura falhou) o registo fica marcado sem_local,
// para não se perguntar outra vez. "null" se nada muda.
TC.nomear = function (documento, id, resultado) {
  let doc = ler(documento), r = (Array.isArray(doc.registos) ? doc.registos : []).find(x => x && x.id === id);
  if (!r || r.local) return 'null';
  let nome = resultado && typeof resultado === 'object' && typeof resultado.nome === 'string' ? resultado.nome.trim() : '';
  if (!nome) {
    if (r.sem_local) return 'null';
    r.sem_local = true;
    return comDados(doc);
  }
  r.local = nome;
  if (!r.pais && resultado.pais && /^[A-Za-z]{2}$/.test(resultado.pais)) r.pais = resultado.pais.toUpperCase();
  delete r.sem_local;
  return comDados(doc);
};

// ── Velocidade: o limite dos pesados em cada via (Velocimetro.kt) ──

// Limites nacionais dos pesados de mercadorias (km/h), por classe de via quando a via não tem
// maxspeed:hgv: [autoestrada, via reservada/rápida (trunk), fora das localidades, dentro das localidades].
// PT: Código da Estrada, art. 27.º (pesados de mercadorias sem reboque ou com semirreboque).
const LIMITES_PESADOS = {
  PT: [90, 80, 80, 50], ES: [90, 90, 80, 50], FR: [90, 80, 80, 50], DE: [80, 60, 60, 50], NL: [80, 80, 80, 50],
  BE: [90, 90, 60, 50], LU: [90, 90, 75, 50], PL: [80, 80, 70, 50], IT: [80, 70, 60, 50], AT: [80, 80, 70, 50],
  CH: [80, 80, 80, 50], GB: [96, 80, 80, 48], IE: [90, 80, 80, 50], DK: [80, 70, 70, 50], CZ: [80, 80, 80, 50],
};
const LIMITADOR_PESADOS = 90;   // limitador de velocidade dos pesados (Diretiva 92/6/CEE)

// velOsm(valor): um valor de maxspeed do OSM: {kmh} (número, "50 mph", vários com ";": o menor),
// {zona: 0..3} (implícito, "PT:urban", "DE:motorway", "FR:zone30" dá kmh) ou null ("none", "signals"…).
function velOsm(valor) {
  if (valor == null) return null;
  let s = String(valor).trim(), m;
  if (s.includes(';')) {
    let ks = s.split(';').map(velOsm).filter(x => x && x.kmh != null).map(x => x.kmh);
    return ks.length ? {kmh: Math.min.apply(null, ks)} : null;
  }
  if ((m = /^(\d+(?:\.\d+)?)\s*(mph|km\/h|kmh)?$/i.exec(s))) return {kmh: /mph/i.test(m[2] || '') ? Math.floor(+m[1] * 1.609344) : Math.round(+m[1])};
  if ((m = /^[A-Za-z]{2}(?:-[A-Za-z0-9]+)?:([a-z_]+?):?(\d+)?$/i.exec(s))) {
    if (m[2]) return {kmh: +m[2]};
    let z = {motorway: 0, trunk: 1, expressway: 1, motorroad: 1, rural: 2, urban: 3, living_street: 3}[m[1].toLowerCase()];
    return z == null ? null : {zona: z};
  }
  return null;
}

// classeVia(tags): 0 autoestrada, 1 via rápida, 2 estrada, 3 rua (ou null).
function classeVia(w) {
  let h = String(w.highway || '').replace(/_link$/, '');
  if (h === 'motorway') return 0;
  if (h === 'trunk' || w.motorroad === 'yes') return 1;
  if (['primary', 'secondary', 'tertiary', 'unclassified'].includes(h)) return 2;
  if (['residential', 'living_street', 'service'].includes(h)) return 3;
  return null;
}

// limitePesado(pais, w): o limite de um pesado nesta via: maxspeed:hgv se o há; senão o menor entre o
// maxspeed e o limite nacional da classe da via; num país sem tabela, o maxspeed até ao limitador.
function limitePesado(pais, w) {
  if (!w || typeof w !== 'object') return null;
  let menor = chaves => {
    let ks = chaves.map(k => velOsm(w[k])).filter(x => x && x.kmh != null).map(x => x.kmh);
    return ks.length ? Math.min.apply(null, ks) : null;
  };
  let hgv = menor(['maxspeed:hgv', 'maxspeed:hgv:forward', 'maxspeed:hgv:backward']);
  if (hgv != null) return hgv;
  let kmh = menor(['maxspeed', 'maxspeed:forward', 'maxspeed:backward']);
  let zona = [w.maxspeed, w['maxspeed:type'], w['source:maxspeed'], w['zone:maxspeed']].map(velOsm).find(x => x && x.zona != null);
  let classe = zona ? zona.zona : classeVia(w), tab = LIMITES_PESADOS[String(pais || '').toUpperCase()];
  let nac = tab && classe != null ? tab[classe] : null;
  if (nac != null) return kmh != null ? Math.min(kmh, nac) : nac;
  return kmh != null ? Math.min(kmh, LIMITADOR_PESADOS) : null;
}

// TC.limitesDasVias(pais, vias, agora): o limite (km/h) de um pesado em cada via (as tags OSM), pela
// mesma ordem; null onde não se sabe.
TC.limitesDasVias = function (pais, vias, agora) {
  if (typeof vias === 'string') { try { vias = JSON.parse(vias); } catch (e) { vias = []; } }
  return JSON.stringify((Array.isArray(vias) ? vias : []).map(w => limitePesado(pais, w)));
};

// ── Pagamento ao quilómetro ──

// Onde vale o Reg. (CE) 561/2006 (UE, EEE; no Reino Unido, a versão mantida no direito interno).
const PAISES_561 = 'AT BE BG CY CZ DE DK EE ES FI FR GR EL HR HU IE IT LT LU LV MT NL PL PT RO SE SI SK IS LI NO GB'.split(' ');

// TC.kmProibido(paisContrato, agora): a regra que proíbe pagar ao km no país do contrato (texto), ou "".
// O art. 10.º, n.º 1, do Reg. 561/2006 proíbe pagar em função da distância percorrida ou da carga se isso
// puser em risco a segurança rodoviária; a Alemanha proíbe-o à partida (FPersG, § 3).
TC.kmProibido = function (paisContrato, agora) {
  let p = String(paisContrato || '').toUpperCase();
  if (p === 'DE') return t('km_proibido_de');
  return PAISES_561.includes(p) ? t('km_proibido_561') : '';
};

Object.assign(TEXTOS.pt, {
  gps_titulo: 'GPS automático', gps_canal: 'GPS automático', gps_canal_avisos: 'Perguntas do GPS', gps_desligar: 'Desligar',
  gps_recusado: 'Sem autorização para a localização precisa, o GPS automático não funciona. Autorize-a nas definições do Android.',
  gps_explicacao: 'Quando ligado, marca a condução quando o camião anda e, quando para, pergunta o que está a fazer.',
  gps_explicacao_passageiros: 'Quando ligado, marca a condução quando o veículo anda e, quando para, pergunta o que está a fazer.',
  gps_ligado_espera: 'Ligado: à espera do sinal GPS…', gps_ligado_sinal: 'Ligado: sinal GPS com ±{0} m',
  gps_ligado_andar: 'Ligado: a andar a {0} km/h', gps_ligado_parado: 'Ligado: parado desde {0} ({1})',
  gps_buraco: 'Ligado: sem sinal GPS desde {0}', gps_por_outro: 'Em pausa: quem regista é o telemóvel do camião ({0}).',
  gps_fora: 'Fora do camião desde {0}: o GPS não marca nada.', gps_fora_pergunta: 'Está fora do camião. Quando voltar, avise aqui.',
  gps_voltei: 'Voltei ao camião', gps_sair: 'Saí do camião',
  gps_sair_nota: 'Enquanto estiver fora, as deslocações (a pé, de táxi…) não contam como condução.',
  gps_pergunta_parado: 'Parado desde {0}: o que está a fazer? A resposta conta desde essa hora.',
  gps_estou_a_trabalhar: 'Estou a trabalhar', gps_ok: 'Continuo a conduzir',
  gps_quem_conduz: 'O camião está a andar: quem vai ao volante?', gps_vou_volante: 'Vou eu ao volante', gps_vou_lado: 'Vou ao lado',
  gps_passar_volante: 'Passei o volante',
  gps_repouso_a_andar: 'Está em repouso e o veículo anda. Vai a conduzir?', gps_estou_a_conduzir: 'Estou a conduzir',
  gps_nao_conduzo: 'Não conduzo (ferry, comboio…)',
  gps_pausa_interrompida: 'A pausa foi interrompida ao fim de {0}: só contam pausas de pelo menos 15 min.',
  gps_lugar: 'Parado desde {0} ({1}). Se é o repouso, marque-o desde essa hora.',
  gps_lugar_em: 'Parado em {0} desde {1} ({2}). Se é o repouso, marque-o desde essa hora.',
  gps_mudar_repouso: 'Mudar para repouso',
  km_proibido_561: 'Reg. (CE) 561/2006, art. 10.º, n.º 1: proibido quando põe em risco a segurança rodoviária',
  km_proibido_de: 'Fahrpersonalgesetz, § 3, e Reg. (CE) 561/2006, art. 10.º',
});
// ══ fim: GPS ══
